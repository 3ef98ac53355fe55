/* Stand-in for the car's media center (oem.ecarx.sdk.mediacenter), a service that can't run here:
   keeps the registered music clients by token and the last state each update reported. */
package oem.ecarx.sdk.mediacenter;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MediaCenterAPI {
    private static MediaCenterAPI instance;

    public final Map<Object, MusicClient> clients = new HashMap<>();
    public Object playRequestedToken;
    public int currentSourceType;
    public MediaListInfo mediaList;
    public MusicPlaybackInfo musicPlaybackInfo;

    public static synchronized MediaCenterAPI get(Context context) {
        if (instance == null) {
            instance = new MediaCenterAPI();
        }
        return instance;
    }

    public void init(Context context, InitCallback callback) {
        callback.onInit(true);
    }

    public Object registerMusic(String packageName, MusicClient client) {
        Object token = new Object();
        clients.put(token, client);
        return token;
    }

    public void unregister(Object token) {
        clients.remove(token);
    }

    public void requestPlay(Object token) {
        if (clients.containsKey(token)) {
            playRequestedToken = token;
        }
    }

    public void updateCurrentSourceType(Object token, int sourceType) {
        if (clients.containsKey(token)) {
            currentSourceType = sourceType;
        }
    }

    public void updateMediaList(Object token, MediaListInfo mediaListInfo) {
        if (clients.containsKey(token)) {
            mediaList = mediaListInfo;
        }
    }

    public boolean updateMusicPlaybackState(Object token, MusicPlaybackInfo playbackInfo) {
        if (!clients.containsKey(token)) {
            return false;
        }
        musicPlaybackInfo = playbackInfo;
        return true;
    }

    public interface InitCallback {
        void onInit(boolean ready);
    }
}
