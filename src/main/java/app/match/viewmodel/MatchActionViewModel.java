/*
 * Holds activity-level event streams for the match flow: integers, a true flag, users and user
 * selections, each wrapped in OneShotEvent so an observer can take a value once. Values are sent
 * with postValue, so the methods can be called from any thread. openUserPhotos does not post an
 * event; it navigates directly to a fullscreen photo screen.
 */
package app.match.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.core.OneShotEvent;
import app.navigation2.FragmentNavigator;
import app.navigation2.NavigationTag;
import app.profile.FullscreenPhotoFragment;

import com.dalsavel.data.user.AbstractUser;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.ui.activity.UserHomeActivity;

public class MatchActionViewModel extends ViewModel {

    private final MutableLiveData<OneShotEvent<Integer>> integerData = new MutableLiveData<>();
    public LiveData<OneShotEvent<Integer>> integers = integerData;

    private final MutableLiveData<OneShotEvent<Boolean>> booleanData = new MutableLiveData<>();
    public LiveData<OneShotEvent<Boolean>> booleans = booleanData;

    private final MutableLiveData<OneShotEvent<OtherUser>> userData = new MutableLiveData<>();
    public LiveData<OneShotEvent<OtherUser>> users = userData;

    private final MutableLiveData<OneShotEvent<OtherUser>> userSelectData = new MutableLiveData<>();
    public LiveData<OneShotEvent<OtherUser>> userSelects = userSelectData;


    /**
     * postValue hands the value to the main thread; if several posts happen before it runs,
     * observers see only the last one.
     */
    public void postTrue() {
        booleanData.postValue(new OneShotEvent<>(true));
    }
    public void postInteger(Integer value) {
        integerData.postValue(new OneShotEvent<>(value));
    }
    public void postUser(OtherUser user) {
        userData.postValue(new OneShotEvent<>(user));
    }

    /**
     * The fragment is fully configured with user, mode and start position before navigateTo, which
     * takes the activity from the static UserHomeActivity.getInstance().
     */
    public void openUserPhotos(AbstractUser user, int startPos, int mode) {
        // Open fullscreen user gallery
        FullscreenPhotoFragment fragment = new FullscreenPhotoFragment();
        fragment.setUser(user);
        fragment.setMode(mode);
        fragment.setStartPos(startPos);
        FragmentNavigator.navigateTo(
                UserHomeActivity.getInstance(),
                fragment,
                NavigationTag.VIEW_USER_PHOTOS_TAG,
                false);
    }

    public void postUserSelect(OtherUser user) {
        userSelectData.postValue(new OneShotEvent<>(user));
    }

}
