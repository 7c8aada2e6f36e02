package com.app.graph.ktube;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.Map;

/**
 * Creates an event: a picked image with a title and the other event fields, each stored under
 * the name of its field.
 */
public class CreateNewEventActivity extends PostActivity {

    /** The fields of the form, each an EditText whose id is the field's name. */
    private static final String[] FIELDS = {"EventTitle", "EventAbout", "EventTargetAudience", "EventCategory",
            "StartDate", "EndDate", "StartTime", "TimeEnd", "EventTickerPrice", "EventEnquiryEmail",
            "EventPhonenumber", "ContactPerson"};
    /**
     * Must match FIELDS in order and length. field(i) reads FIELD_IDS[i], and fill stores that
     * text under FIELDS[i].
     */
    private static final int[] FIELD_IDS = {R.id.EventTitle, R.id.EventAbout, R.id.EventTargetAudience, R.id.EventCategory,
            R.id.StartDate, R.id.EndDate, R.id.StartTime, R.id.TimeEnd, R.id.EventTickerPrice, R.id.EventEnquiryEmail,
            R.id.EventPhonenumber, R.id.ContactPerson};

    @Override
    protected int layout() {
        return R.layout.activity_create_new_event;
    }

    @Override
    protected String node() {
        return "Events";
    }

    @Override
    protected boolean isComplete() {
        // Only EventTitle, index 0, is required. Every other field may be stored as an empty
        // string.
        return !TextUtils.isEmpty(field(0));
    }

    @Override
    protected void fill(Map<String, Object> post) {
        for (int i = 0; i < FIELDS.length; i++) {
            post.put(FIELDS[i], field(i));
        }
    }

    private String field(int i) {
        return ((EditText) findViewById(FIELD_IDS[i])).getText().toString();
    }
}
