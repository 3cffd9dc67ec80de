/*
 * Deletes the media store playlist row whose _ID equals the given id, binding the id as a
 * selection argument.
 */
package com.zallalor.timber.loaders;

import android.content.Context;
import android.provider.MediaStore;

public class PlaylistDeleter {

    public static void deletePlaylist(Context context, long id) {
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(id)});
    }
}
