package com.app.graph.ktube;

import android.support.v7.widget.RecyclerView;

import com.app.graph.ktube.models.Adapter.LikedVideoAdapter;
import com.google.firebase.database.Query;

import java.util.List;
import java.util.Map;

/**
 * Lists the videos the signed-in user liked: the copies that a video card's like keeps under
 * MyVideoMemes/<uid>, each under the key of its video.
 */
public class LikedVideosActivity extends RecordListActivity<AllVideoModel> {

    @Override
    protected Query query() {
        // Reads only the current user's copies. A signed-in user is needed, because
        // getCurrentUser() is null otherwise.
        return mDatabase.child("MyVideoMemes").child(auth.getCurrentUser().getUid());
    }

    @Override
    protected AllVideoModel model(Map<String, Object> post, String firekey) {
        // firekey is the liked video's key, since each copy is stored under it.
        return AllVideoModel.fromMap(post, firekey);
    }

    @Override
    protected RecyclerView.Adapter<?> adapter(List<AllVideoModel> list) {
        return new LikedVideoAdapter(getApplicationContext(), list);
    }
}
