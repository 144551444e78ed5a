/*
 * Exposes three read-only MediaItem event streams for likes, skips and matches. Each is wrapped in
 * OneShotEvent so every value is taken once, and only the LiveData views are public.
 */
package app.match.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.core.OneShotEvent;

import model.MediaItem;

public class MatchLiveDataViewModel extends ViewModel {

    private final MutableLiveData<OneShotEvent<MediaItem>> likesData = new MutableLiveData<>();
    public LiveData<OneShotEvent<MediaItem>> likes = likesData;

    private final MutableLiveData<OneShotEvent<MediaItem>> skipsData = new MutableLiveData<>();
    public LiveData<OneShotEvent<MediaItem>> skips = skipsData;

    private final MutableLiveData<OneShotEvent<MediaItem>> matchesData = new MutableLiveData<>();
    public LiveData<OneShotEvent<MediaItem>> matches = matchesData;

}
