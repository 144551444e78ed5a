/*
 * Holds one user profile that ActiveAndroid persists through its @Column fields, plus unpersisted
 * media and id lists. updateFromJson reads ratings and counters, switches to the nested "user"
 * object, sets profile and search fields, and builds mainPhoto and mainVideo. It then merges the
 * media arrays through updatePhotos and updateVideos. Those merges flag every known item and
 * unflag the ones the server still lists. saveMedia, called afterwards, deletes what is still
 * flagged and saves new items linked to this user. The getters put the main item first and skip
 * its URL duplicate.
 */
package com.dalsavel.data.user;

import android.text.TextUtils;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.query.Delete;
import com.dalsavel.data.Photo;
import com.dalsavel.data.Video;

import app.core.DateUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import api.ApiResult;
import model.MediaItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses decide which reference column media rows use: "user" for User instances and
 * "otherUser" for any other subclass, which saveMedia casts to OtherUser.
 */
public abstract class AbstractUser extends Model implements Serializable {

	@Column(name = "avatarURL")
	public String avatarUrl = null;

	@Column(name = "avatarVideoURL")
	public String avatarVideoUrl = null;

	@Column(name = "name")
	public String userName = null;

	@Column(name = "age")
	public int age = 17;

	/**
	 * updateFromJson also uses sexId to pick the default searched gender when the search object
	 * has no "look_for".
	 */
	@Column(name = "sexId")
	public String sexId = "M";

	@Column(name = "isStar")
	public boolean isStar = false;

	@Column(name = "distance")
	public long distance = 0;

	@Column(name = "likes")
	public int likes = -1;

	// дата рождения
	@Column(name="birth")
	public String birth = "";
	/**
	 * birthMonth is 0-based because it comes from Date.getMonth, and getBirthDateString hands it
	 * straight to Calendar, which counts months the same way.
	 */
	@Column(name="birth_year")
	public int birthYear = 0;
	@Column(name="birth_month")
	public int birthMonth = 0;
	@Column(name="birth_day")
	public int birthDay = 0;

	// анкета
	@Column(name = "status")
	public String status = "";
	@Column(name = "lookfor")
	public String lookFor = ""; // "Ищу"
	@Column(name = "marital")
	public int marital = 0; // семейное положение
	@Column(name = "orientation")
	public int orientation = 0; // сексуальная ориентация
	@Column(name = "circumstance")
	public int circumstance = 0; // об отношениях
	@Column(name = "search_type")
	public int searchType = 0; // ищу (для поиска)
	@Column(name = "children")
	public int children = 0; // дети
	@Column(name = "drink")
	public int drink = 0; // отношение к алкоголю
	@Column(name = "home")
	public int home = 0; // жильё
	@Column(name = "height")
	public int height = 0; // рост
	@Column(name = "height_text")
	public String heightText = "";
	@Column(name = "weight")
	public int weight = 0; // вес
	@Column(name = "weight_text")
	public String weightText = "";
	@Column(name = "constitution")
	public int constitution = 0; // телосложение
	@Column(name = "hair")
	public int hair = 0; // цвет волос
	@Column(name = "eyes")
	public int eyes = 0; // цвет глаз
	@Column(name = "hasCar")
	public int hasCar = 0; // есть ли машина
	@Column(name = "hasPlaceForMeet")
	public int hasPlaceForMeet = 0; // есть ли место для встреч и свиданий
	@Column(name = "meetingDescription")
	public String meetingDescription = "";

	/**
	 * Both search flags start at 1 and keep their value when the search object lacks
	 * "place_for_meet" or "car".
	 */
	@Column(name = "search_for_has_place")
	public int searchForHasPlace = 1; // search_for_has_place - Есть ли место для встреч
	@Column(name = "search_for_has_car")
	public int searchForHasCar = 1; // search_for_has_car - Есть ли машина
	@Column(name = "meetings_search_for_age_from")
	public int meetingsSearchForAgeFrom = 0; // meetings_search_for_age_from - Интересуют встречи с возраста
	@Column(name = "meetings_search_for_age_to")
	public int meetingsSearchForAgeTo = 0; // meetings_search_for_age_to - Интересуют встречи до возраста
	@Column(name = "search_for_gender")
	public String searchForGender; // search_for_gender - искомый пол
	@Column(name = "search_for_hheight_from")
	public int searchHeightFrom = 0; // search_for_hheight_from - рост от, см
	@Column(name = "search_for_hheight_to")
	public int searchHeightTo = 0; // search_for_hheight_to - рост до, см
	@Column(name = "meetings_search_wants")
	public int meetingsSearchWants = 0;
	@Column(name = "max_distance")
	public int maxDistance; // максимальная дистанция поиска, из JSON по умолчанию 70
	public ArrayList<Integer> spokenLanguages = new ArrayList<Integer>(); // Владение языками
	public ArrayList<Integer> newInterests = new ArrayList<Integer>(); // "Чем интересуюсь?"
	public ArrayList<Integer> achievements = new ArrayList<Integer>();  // "Достижения"
	public String extraText = "";

	@Column(name = "locationLatitude")
	public double locationLatitude;

	@Column(name = "locationLongitude")
	public double locationLongitude;

	@Column(name = "meetingLocationLatitude")
	public double meetingLocationLatitude;

	@Column(name = "meetingLocationLongitude")
	public double meetingLocationLongitude;

	@Column(name = "cityId")
	public int cityId = 0;

	@Column(name = "cityName")
	public String cityName = "";

	@Column(name = "countryId")
	public int countryId = 0;

	@Column(name = "countryName")
	public String countryName = "";

	@Column(name = "regionId")
	public int regionId = 0;

	@Column(name = "regionName")
	public String regionName = "";

	@Column(name = "meetingPurpose")
	public int meetingPurpose = 0;

	@Column(name = "online")
	public boolean online = false;

	@Column(name = "likesIn")
	public int likesIn = 0;

	@Column(name = "dislikesIn")
	public int dislikesIn = 0;

	@Column(name = "smileRatingIn")
	public float smileRatingIn = 0f;

	@Column(name = "views")
	public int views = 0;

	/**
	 * Set by updatePhotos from the first live photo's video_url, and left unchanged once it is
	 * non-empty.
	 */
	public String liveVideoUrl; // видео первого «живого» фото

	/**
	 * These are not columns. loadMediaFromDb reads them from the photo and video tables, and
	 * saveMedia writes them there.
	 */
	public List<Photo> photos = new ArrayList<>();
	public List<Video> videos = new ArrayList<>();

	/**
	 * Saving a second user with the same uid replaces the existing row instead of adding a
	 * duplicate.
	 */
	@Column(name = "uid", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	public long uid;

	/**
	 * Built from "photo_new" in updateFromJson with no database id. updatePhotos later replaces it
	 * with the list instance whose url equals avatarUrl.
	 */
	public Photo mainPhoto;
	public Video mainVideo;

	/**
	 * A limit of 0 turns off the limit check in getPhotosLimit.
	 */
	public List<Photo> getAllPhotos() {
		return getPhotosLimit(0);
	}

	/**
	 * Returns mainPhoto first, then each listed photo whose url differs from avatarUrl. With a
	 * positive limit, k counts every photo scanned, skipped ones included, and the loop stops
	 * after limit scans; mainPhoto is extra. Example: limit 2, mainPhoto M, photos [B, C, D] with
	 * other URLs gives [M, B, C]. If B carried the avatar URL instead, the result is [M, C].
	 */
	public List<Photo> getPhotosLimit(int limit) {

		List<Photo> filtered = new ArrayList<>();

		if (mainPhoto != null) {
			filtered.add(mainPhoto);
		}

		int k = 1;

		// The loop runs over a snapshot, so changes to photos during the loop do not affect this
		// pass.
		ArrayList<Photo> copy = new ArrayList<>(photos);
		for (Photo photo : copy) {
			if (!isMainPhotoUrl(photo.url)) {
				filtered.add(photo);
			}

			if (limit > 0) {
				k++;
				if (k == limit + 1) break;
			}
		}

		return filtered;
	}

	public List<Video> getAllVideos() {
		return getVideosLimit(0);
	}

	/**
	 * Same selection and counting as getPhotosLimit, matching streamUrl against avatarVideoUrl.
	 * Unlike the photo version, it iterates the live videos list.
	 */
	public List<Video> getVideosLimit(int limit) {
		List<Video> filtered = new ArrayList<>();

		if (mainVideo != null) {
			filtered.add(mainVideo);
		}

		int k = 1;

		for (Video video : videos) {
			if (!isMainVideoUrl(video.streamUrl)) {
				filtered.add(video);
			}

			if (limit > 0) {
				k++;
				if (k == limit + 1) break;
			}
		}

		return filtered;
	}

	/**
	 * getMany looks up media rows whose reference column points at this model; saveMedia sets the
	 * same column. A null result leaves the current in-memory list in place.
	 */
	public synchronized void loadMediaFromDb() {
		String entityRefColumnName = this instanceof User ? "user" : "otherUser";
		List<Photo> _photos = getMany(Photo.class, entityRefColumnName);
		if (_photos != null) {
			photos = _photos;
		}

		String entityRefColumnName2 = this instanceof User ? "user" : "otherUser";
		List<Video> _videos = getMany(Video.class, entityRefColumnName2);
		if (_videos != null) {
			videos = _videos;
		}
	}

	/**
	 * A null array changes nothing, so existing photos stay unflagged.
	 */
	public void updatePhotos(JSONArray photosArray) {
		if (photosArray == null) {
			return;
		}
		// Mark phase: every known photo is flagged isLocked, and only those present in the array
		// are unflagged below. saveMedia deletes whatever is still flagged.
		for (Photo exPhoto : photos) {
			exPhoto.isLocked = true;
		}

		int count = photosArray.length();

		for (int i = 0; i < count; i++) {
			JSONObject photoObject = photosArray.optJSONObject(i);
			if (photoObject != null) {
				// An entry without "id" gets 0 and matches an existing photo whose photoId is 0.
				int id = photoObject.optInt("id", 0);

				boolean foundPhoto = false;

				Photo photo = new Photo();

				for (Photo exPhoto : photos) {
					if (exPhoto.photoId == id) {
						foundPhoto = true;
						photo = exPhoto;
						break;
					}
				}

				if (!foundPhoto) {
					photos.add(photo);
				}

				photo.photoId = photoObject.optInt("id");
				photo.isLocked = false;
				photo.isHidden = photoObject.optBoolean("hidden", false);
				photo.isModerated = photoObject.optBoolean("is_moderated", true);

				photo.url = photoObject.optString("url", "");
				photo.hiddenUrl = photoObject.optString("hidden_url", "");

				// isFavorite depends on avatarUrl, so avatarUrl has to be current before this
				// runs.
				photo.isFavorite = isMainPhotoUrl(photo.url);
				// A live photo carries its video URL in caption, and the first one seen fills
				// liveVideoUrl.
				photo.isPending = photoObject.optBoolean("is_live");
				if (photo.isPending) {
					photo.caption = photoObject.optString("video_url");
					if (TextUtils.isEmpty(liveVideoUrl)) {
						liveVideoUrl = photo.caption;
					}
				}
				// From here on mainPhoto points at the list instance rather than the object built
				// from "photo_new".
				if (photo.isFavorite) {
					mainPhoto = photo;
				}
			}
		}
	}

	public void updateVideos(JSONArray videosArray) {
		if (videosArray == null) {
			return;
		}

		// Same mark phase for videos, with selected as the flag that saveMedia checks.
		for (Video exVideo : videos) {
			exVideo.selected = true;
		}

		int count = videosArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject videoObject = videosArray.optJSONObject(i);
			if (videoObject != null) {
				int id = videoObject.optInt("id", 0);

				boolean foundVideo = false;

				Video video = new Video();

				for (Video exVideo : videos) {
					if (exVideo.videoId == id) {
						foundVideo = true;
						video = exVideo;
						break;
					}
				}

				video.videoId = videoObject.optInt("id");
				video.selected = false;
				video.previewUrl = videoObject.optString("preview_url", "");
				video.streamUrl = videoObject.optString("url", "");

				// A video is the main one only when its stream URL equals avatarVideoUrl.
				// mainVideo then points at this list instance.
				video.profilePhoto = isMainVideoUrl(video.streamUrl);
				if (video.profilePhoto) {
					mainVideo = video;
				}

				if (!foundVideo) {
					videos.add(video);
				}
			}
		}
	}

	/**
	 * Run after the merge methods. Flagged photos and videos are deleted by _id and dropped from
	 * their lists. Then every item with no database id is linked to this user through user or
	 * otherUser and saved. Items that already have an id are not saved again here. A failing photo
	 * delete is swallowed and leaves that photo in the list, while a failing video delete
	 * propagates out of this method.
	 */
	public synchronized void saveMedia() {
		ArrayList<Model> toDelete = new ArrayList<>();

		synchronized (photos) {
			for (Photo photo : photos) {
				if (photo.isLocked) {
					toDelete.add(photo);
				}
			}
			for (Model model : toDelete) {
				try {
					new Delete().from(Photo.class).where("_id = ?", model.getId()).execute();
					photos.remove(model);
				} catch (Exception ex) {
					// ничего не делаем
				}
			}

			for (Photo photo : photos) {
				// getId is null only for items never saved, such as those updatePhotos has just
				// created.
				if (photo.getId() == null) {
					if (this instanceof User) {
						photo.user = (User) this;
					} else {
						photo.otherUser = (OtherUser) this;
					}
					photo.save();
				}
			}
		}

		// The same list is reused for the video pass, so it must be emptied of the photos first.
		toDelete.clear();

		synchronized (videos) {
			for (Video video : videos) {
				if (video.selected) {
					toDelete.add(video);
				}
			}

			for (Model model : toDelete) {
				new Delete().from(Video.class).where("_id = ?", model.getId()).execute();

				videos.remove(model);
			}

			for (Video video : videos) {
				if (video.getId() == null) {
					if (this instanceof User) {
						video.user = (User) this;
					} else {
						video.otherUser = (OtherUser) this;
					}
					video.save();
				}
			}
		}
	}

	/**
	 * Fills the user from a server response and always returns a new ApiResult. Most missing keys
	 * keep the current value because it is passed as the opt fallback. avatarUrl and
	 * avatarVideoUrl are reset to null on each call. countryId and cityId fall to 0, height and
	 * weight fall to 0 when their objects are absent, and maxDistance falls to 70 when a search
	 * object lacks it.
	 */
	public synchronized ApiResult updateFromJson(JSONObject JsonUser) {

		JSONObject ratings = JsonUser.optJSONObject("rating");
		if (ratings != null) {
			likesIn = ratings.optInt("likes_in", likesIn);
			dislikesIn = ratings.optInt("dislikes_in", dislikesIn);
			smileRatingIn = (float) ratings.optDouble("smile_rating_in", smileRatingIn);
		}

		JSONObject counters = JsonUser.optJSONObject("counters");
		if (counters != null) {
			views = counters.optInt("views", views);
		}

		if (JsonUser.has("user")) {
			JSONObject userObject = JsonUser.optJSONObject("user");
			if (userObject != null) {
				// From here on, every read uses the nested "user" object when one is present;
				// ratings and counters were read from the outer object first.
				JsonUser = userObject;
			}
		}

		// ключевые поля

		uid = JsonUser.optLong("id");

		// avatarUrl must be set before the photo arrays are merged below, because updatePhotos
		// marks a photo as main by comparing its url with avatarUrl. Without a "photo_new" key,
		// avatarUrl stays null and mainPhoto keeps its previous value.
		avatarUrl = null;
		if (JsonUser.has("photo_new")) {
			JSONObject photoM = JsonUser.optJSONObject("photo_new");

			if (photoM != null && photoM.has("url")) {
				avatarUrl = photoM.optString("url");

				mainPhoto = new Photo();
				mainPhoto.photoId = photoM.optInt("id");
				mainPhoto.url = avatarUrl;
				mainPhoto.isFavorite = true;

				mainPhoto.isPending = photoM.optBoolean("is_live");
				if (mainPhoto.isPending) {
					mainPhoto.caption = photoM.optString("video_url");
				}
			} else {
				mainPhoto = null;
			}
		}

		// The main video follows the same scheme; updateVideos later matches each streamUrl
		// against avatarVideoUrl.
		avatarVideoUrl = null;
		if (JsonUser.has("video_main")) {
			JSONObject videoM = JsonUser.optJSONObject("video_main");

			if (videoM != null && videoM.has("url")) {
				avatarVideoUrl = videoM.optString("url");

				mainVideo = new Video();
				mainVideo.videoId = videoM.optInt("id");
				mainVideo.streamUrl = avatarVideoUrl;
				mainVideo.setPreviewUrl(videoM.optString("preview_url"));

				mainVideo.profilePhoto = true;
			} else {
				mainVideo = null;
			}
		}

		// второстепенные поля

		userName = JsonUser.optString("name", userName);
		likes = JsonUser.optInt("own_like", likes);
		sexId = JsonUser.optString("gender", sexId);
		age = JsonUser.optInt("age", age);
		isStar = JsonUser.optBoolean("is_vip", isStar);
		birth = JsonUser.optString("birth", birth);
		// When parsing gives null, the three birth fields keep their values. Date.getYear counts
		// from 1900 and getMonth from 0, so a birth in May 1990 stores 1990 and 4, plus the day of
		// month.
		Date birthDate = DateUtils.parse(birth, DateUtils.isoDateFormat);
		if (birthDate != null) {
			birthYear = (birthDate.getYear() + 1900);
			birthMonth = (birthDate.getMonth());
			birthDay = (birthDate.getDate());
		}

		locationLatitude = JsonUser.optDouble("lat", locationLatitude);
		locationLongitude = JsonUser.optDouble("lng", locationLongitude);
		meetingLocationLatitude = JsonUser.optDouble("spotlight_lat", meetingLocationLatitude);
		meetingLocationLongitude = JsonUser.optDouble("spotlight_lng", meetingLocationLongitude);

		online = JsonUser.optBoolean("online", online);

		cityName = JsonUser.optString("city_name", cityName);
		countryName = JsonUser.optString("country_name", countryName);

		// countryId falls to 0 when missing, and cityId does the same through its explicit
		// default.
		countryId = JsonUser.optInt("country_id");
		cityId = JsonUser.optInt("city_id", 0);

		// A literal "false" string in either name is stored as empty text.
		if ("false".equals(countryName)) {
			countryName = "";
		}
		if ("false".equals(cityName)) {
			cityName = "";
		}

		if (JsonUser.has("about")) {
			JSONObject JsonAbout = JsonUser.optJSONObject("about");

			if (JsonAbout != null) {
				// A missing or non-object "hheight" resets height to 0 but keeps heightText;
				// "hweight" works the same way.
				if (JsonAbout.has("hheight") && JsonAbout.optJSONObject("hheight") != null) {
					height = JsonAbout.optJSONObject("hheight").optInt("id", 0);
					heightText = JsonAbout.optJSONObject("hheight").optString("text", "");
				} else {
					height = 0;
				}

				if (JsonAbout.has("hweight") && JsonAbout.optJSONObject("hweight") != null) {
					weight = JsonAbout.optJSONObject("hweight").optInt("id", 0);
					weightText = JsonAbout.optJSONObject("hweight").optString("text", "");
				} else {
					weight = 0;
				}

				// The remaining attributes change only when present as objects and otherwise keep
				// their values. Each takes the object's "id", or 0 if the object has none.
				if (JsonAbout.has("marital") && JsonAbout.optJSONObject("marital") != null) {
					marital = JsonAbout.optJSONObject("marital").optInt("id", 0);
				}

				if (JsonAbout.has("constitution") && JsonAbout.optJSONObject("constitution") != null) {
					constitution = JsonAbout.optJSONObject("constitution").optInt("id", 0);
				}

				if (JsonAbout.has("orientation") && JsonAbout.optJSONObject("orientation") != null) {
					orientation = JsonAbout.optJSONObject("orientation").optInt("id", 0);
				}

				if (JsonAbout.has("circumstance") && JsonAbout.optJSONObject("circumstance") != null) {
					circumstance = JsonAbout.optJSONObject("circumstance").optInt("id", 0);
				}

				if (JsonAbout.has("search_type") && JsonAbout.optJSONObject("search_type") != null) {
					searchType = JsonAbout.optJSONObject("search_type").optInt("id", 0);
				}

				if (JsonAbout.has("children") && JsonAbout.optJSONObject("children") != null) {
					children = JsonAbout.optJSONObject("children").optInt("id", 0);
				}

				if (JsonAbout.has("drink") && JsonAbout.optJSONObject("drink") != null) {
					drink = JsonAbout.optJSONObject("drink").optInt("id", 0);
				}

				if (JsonAbout.has("home") && JsonAbout.optJSONObject("home") != null) {
					home = JsonAbout.optJSONObject("home").optInt("id", 0);
				}
				if (JsonAbout.has("hair") && JsonAbout.optJSONObject("hair") != null) {
					hair = JsonAbout.optJSONObject("hair").optInt("id", 0);
				}
				if (JsonAbout.has("eyes") && JsonAbout.optJSONObject("eyes") != null) {
					eyes = JsonAbout.optJSONObject("eyes").optInt("id", 0);
				}
				if (JsonAbout.has("car") && JsonAbout.optJSONObject("car") != null) {
					hasCar = JsonAbout.optJSONObject("car").optInt("id", 0);
				}
				if (JsonAbout.has("place_for_meet") && JsonAbout.optJSONObject("place_for_meet") != null) {
					hasPlaceForMeet = JsonAbout.optJSONObject("place_for_meet").optInt("id", 0);
				}
				if (JsonAbout.has("party_about")) {
					meetingDescription = JsonAbout.optString("party_about", "");
				}
				if (JsonAbout.has("lookfor")) {
					lookFor = JsonAbout.optString("lookfor", "");
				}
				// расширенный профиль
				if (JsonAbout.has("spoken_language")) {
					// Each list is replaced only by a non-empty array, so an empty or missing
					// array keeps the old list. Entries that are not objects are skipped.
					JSONArray languageJs = JsonAbout.optJSONArray("spoken_language");
					if (languageJs != null && languageJs.length() > 0) {
						spokenLanguages = new ArrayList<>();
						for (int j = 0; j < languageJs.length(); j++) {
							JSONObject languageObj = languageJs.optJSONObject(j);
							if (languageObj != null) {
								spokenLanguages.add(languageObj.optInt("id", 0));
							}
						}
					}
				}

				if (JsonAbout.has("new_interests")) {
					JSONArray interestsJs = JsonAbout.optJSONArray("new_interests");
					if (interestsJs != null && interestsJs.length() > 0) {
						newInterests = new ArrayList<>();
						for (int j = 0; j < interestsJs.length(); j++) {
							JSONObject interestsObj = interestsJs.optJSONObject(j);
							if (interestsObj != null) {
								newInterests.add(interestsObj.optInt("id", 0));
							}
						}
					}
				}

				if (JsonAbout.has("achievements")) {
					JSONArray achivJs = JsonAbout.optJSONArray("achievements");
					if (achivJs != null && achivJs.length() > 0) {
						achievements = new ArrayList<>();
						for (int j = 0; j < achivJs.length(); j++) {
							// Achievements are plain numbers in the array, and entries that are 0
							// or not numeric are dropped.
							int id = achivJs.optInt(j, 0);
							if (id != 0) {
								achievements.add(id);
							}
						}
					}
				}
			}
		}

		// The search data may come under either key, and "user_search" wins when both exist.
		JSONObject searchObject = JsonUser.optJSONObject("user_search");
		if (searchObject == null) {
			searchObject = JsonUser.optJSONObject("user_search_data");
		}

		if (searchObject != null) {
			// Without "look_for", the searched gender is "M" when sexId is "M" and "F" otherwise.
			searchForGender = searchObject.optString("look_for", sexId.equals("M")? "M" : "F");
			// Heights arrive as offsets from 137 and are stored as centimetres, so 13 becomes 150.
			// A 0 or missing offset would give 137 and is replaced: 167 for the lower bound and
			// 187 for the upper.
			searchHeightFrom = searchObject.optInt("hheight_from", 0) + 137;
			searchHeightTo = searchObject.optInt("hheight_to", 0) + 137;
			if (searchHeightFrom == 137) {
				searchHeightFrom = searchHeightFrom + 30;
			}
			if (searchHeightTo == 137) {
				searchHeightTo = searchHeightTo + 50;
			}
			searchForHasPlace = searchObject.optInt("place_for_meet", searchForHasPlace);
			searchForHasCar = searchObject.optInt("car", searchForHasCar);
			meetingsSearchForAgeFrom = searchObject.optInt("age_from", meetingsSearchForAgeFrom);
			meetingsSearchForAgeTo = searchObject.optInt("age_to", meetingsSearchForAgeTo);
			meetingsSearchWants = searchObject.optInt("party_about_list", meetingsSearchWants);
			maxDistance = searchObject.optInt("max_distance", 70);
		}

		// This merge runs after avatarUrl is known, so the main photo in the array is recognised.
		if (JsonUser.has("photos_new")) {
			JSONArray photosJ = JsonUser.optJSONArray("photos_new");
			updatePhotos(photosJ);
		}

		if (this instanceof User && JsonUser.has("photos_moderation_new")) {
			JSONArray photosJ = JsonUser.optJSONArray("photos_moderation_new");
			// Photos already confirmed by "photos_new" must stay unmarked after this second pass.
			List<Photo> kept = new ArrayList<>();
			// kept is filled only when "photos_new" was an array, since only then did the first
			// pass unflag anything. updatePhotos below flags every photo again before its own
			// pass.
			if (JsonUser.optJSONArray("photos_new") != null) {
				for (Photo p : photos) {
					if (!p.isLocked) kept.add(p);
				}
			}
			updatePhotos(photosJ);
			for (Photo p : kept) {
				p.isLocked = false;
			}
		}

		if (JsonUser.has("videos")) {
			JSONArray videosJ = JsonUser.optJSONArray("videos");
			updateVideos(videosJ);
		}

		return new ApiResult();
	}


    /**
     * A null avatarUrl matches nothing, so no photo counts as main then.
     */
    public boolean isMainPhotoUrl(String url) {
        return avatarUrl != null && avatarUrl.equals(url);
    }

    public boolean isMainVideoUrl(String url) {
        return avatarVideoUrl != null && avatarVideoUrl.equals(url);
    }

    /**
     * Every "@" in the avatar URL is replaced by a size token: "150sq" here and "1024" in
     * getLargeAvatarUrl. A null or empty avatarUrl gives null.
     */
    public String getSmallAvatarUrl() {
        if (!TextUtils.isEmpty(avatarUrl))
            return avatarUrl.replace("@", "150sq");
        else
            return null;
    }

    public String getLargeAvatarUrl() {
        if (!TextUtils.isEmpty(avatarUrl))
            return avatarUrl.replace("@", "1024");
        else
            return null;
    }

    /**
     * birthMonth is 0-based like Calendar's month, so it passes straight through. The time fields
     * stay those of the current moment, which the pattern does not show. Month names follow the
     * default locale.
     */
    public String getBirthDateString() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(birthYear, birthMonth, birthDay);
        return new SimpleDateFormat("dd MMMM yyyy").format(calendar.getTime());
    }

    /**
     * With more than one photo, any of them, main included, may be picked at random; otherwise the
     * avatar URL or "" is returned.
     */
    public String getRandomPhotoUrl() {
        String item = avatarUrl != null ? avatarUrl : "";

        // The cast holds because getPhotosLimit builds an ArrayList.
        ArrayList<Photo> items = (ArrayList<Photo>) getAllPhotos();
        if (items.size() > 1) {
            int index = new Random().nextInt(items.size());
            return items.get(index).url;
        }

        return item;
    }

    /**
     * Photos come first, then videos, each in the order of getAllPhotos and getAllVideos; both
     * types are assignable to MediaItem.
     */
    public ArrayList<MediaItem> getAllMedia() {
        ArrayList<MediaItem> items = new ArrayList<>();

        // This local list hides the photos field.
        List<Photo> photos = getAllPhotos();
        for (MediaItem item : photos) {
            items.add(item);
        }

        List<Video> videos = getAllVideos();
        for (MediaItem item : videos) {
            items.add(item);
        }

        return items;
    }
}
