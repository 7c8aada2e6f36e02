/*
 * Shows one card per child of UserProfile through a PeopleAdapter, each read with People.fromMap
 * and given its uid as firekey; the list only grows as profiles are added.
 */
package com.app.graph.ktube;

import android.support.v7.widget.RecyclerView;

import com.app.graph.ktube.models.Adapter.PeopleAdapter;
import com.app.graph.ktube.models.People;
import com.google.firebase.database.Query;

import java.util.List;
import java.util.Map;

/**
 * Lists every user profile, each under its uid.
 */
public class PeopleActivity extends RecordListActivity<People> {

    @Override
    protected Query query() {
        return mDatabase.child("UserProfile");
    }

    @Override
    protected People model(Map<String, Object> post, String firekey) {
        return People.fromMap(post, firekey);
    }

    @Override
    protected RecyclerView.Adapter<?> adapter(List<People> list) {
        return new PeopleAdapter(getApplicationContext(), list);
    }
}
