package com.app.graph.ktube;

import android.support.v7.widget.RecyclerView;

import com.app.graph.ktube.models.Adapter.LikedEventsAdapter;
import com.app.graph.ktube.models.LikedEvents;
import com.google.firebase.database.Query;

import java.util.List;
import java.util.Map;

/**
 * Lists the events the signed-in user liked: the copies that an event card's like keeps under
 * MyEvents/<uid>, each under the key of its event.
 */
public class LikedEventsActivity extends RecordListActivity<LikedEvents> {

    @Override
    protected Query query() {
        // Reads only the current user's copies. A signed-in user is needed, because
        // getCurrentUser() is null otherwise.
        return mDatabase.child("MyEvents").child(auth.getCurrentUser().getUid());
    }

    @Override
    protected LikedEvents model(Map<String, Object> post, String firekey) {
        // firekey is the liked event's key, since each copy is stored under it.
        return LikedEvents.fromMap(post, firekey);
    }

    @Override
    protected RecyclerView.Adapter<?> adapter(List<LikedEvents> list) {
        return new LikedEventsAdapter(getApplicationContext(), list);
    }
}
