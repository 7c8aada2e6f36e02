/*
 * Feeds each child of the Video node to a LiveVideoAdapter through the shared list screen, reading
 * it with LiveVideos.fromMap and its child key as firekey; unlike the liked lists, its query does
 * not use the signed-in user.
 */
package com.app.graph.ktube;

import android.support.v7.widget.RecyclerView;

import com.app.graph.ktube.models.Adapter.LiveVideoAdapter;
import com.google.firebase.database.Query;

import java.util.List;
import java.util.Map;

/**
 * Lists the videos of the Video node as live videos.
 */
public class LiveVideosActivity extends RecordListActivity<LiveVideos> {

    @Override
    protected Query query() {
        return mDatabase.child("Video");
    }

    @Override
    protected LiveVideos model(Map<String, Object> post, String firekey) {
        return LiveVideos.fromMap(post, firekey);
    }

    @Override
    protected RecyclerView.Adapter<?> adapter(List<LiveVideos> list) {
        return new LiveVideoAdapter(getApplicationContext(), list);
    }
}
