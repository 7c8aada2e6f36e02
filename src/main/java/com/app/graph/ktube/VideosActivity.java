/*
 * Supplies the video list's RecordListActivity hooks: the Video node as the query,
 * AllVideoModel.fromMap for each child and its key, and an AllVideoAdapter over the list.
 */
package com.app.graph.ktube;

import android.support.v7.widget.RecyclerView;

import com.app.graph.ktube.models.Adapter.AllVideoAdapter;
import com.google.firebase.database.Query;

import java.util.List;
import java.util.Map;

/**
 * Lists every video of the Video node.
 */
public class VideosActivity extends RecordListActivity<AllVideoModel> {

    @Override
    protected Query query() {
        return mDatabase.child("Video");
    }

    @Override
    protected AllVideoModel model(Map<String, Object> post, String firekey) {
        return AllVideoModel.fromMap(post, firekey);
    }

    @Override
    protected RecyclerView.Adapter<?> adapter(List<AllVideoModel> list) {
        // Same model as the report list, so one record shape serves both adapters.
        return new AllVideoAdapter(getApplicationContext(), list);
    }
}
