/*
 * Shows a list of LikedEvents items as cards with a poster image, title, category, end date, venue
 * and ticket price. Tapping the poster opens a detail screen. The adapter changes the list passed
 * to it in place, through clearApplications and addApplications, and each sends the matching
 * notice to the RecyclerView. A tap finds its row through the holder stored as the view's tag and
 * passes that event's firekey to LikedEventDetails.
 */
package com.app.graph.ktube.models.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.graph.ktube.LikedEventDetails;
import com.app.graph.ktube.R;
import com.app.graph.ktube.models.LikedEvents;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LikedEventsAdapter extends RecyclerView.Adapter<LikedEventsAdapter.CustomViewHolder> {
    private List<LikedEvents> feedItemList;
    private Context mContext;
    /**
     * mDatabaseLike, mCurrentUserId and auth are set each time a holder is created. mDatabase is
     * created on the first poster tap.
     */
    private DatabaseReference mDatabase,mDatabaseLike;
    private String mCurrentUserId;
    private boolean  mLike = false;
    private FirebaseAuth auth;

    public LikedEventsAdapter(Context context, List<LikedEvents> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;

    }
    /**
     * Removes from the front once per item and then sends one range notice. For example, three
     * items give notifyItemRangeRemoved(0, 3). An empty list sends no notice.
     */
    public void clearApplications() {
        int size = this.feedItemList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.feedItemList.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }
    /**
     * The insert notice starts at the old size and counts every appended item.
     */
    public void addApplications(List<LikedEvents> applications) {
        int start = feedItemList.size();
        feedItemList.addAll(applications);
        this.notifyItemRangeInserted(start, applications.size());
    }
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false applies the row's layout params
        // from its XML, and the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.liked_events, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("MyEvents");
        mDatabaseLike.keepSynced(true);
        auth = FirebaseAuth.getInstance();

        // Current User
        FirebaseUser mCurrentUser = auth.getCurrentUser();
        if (mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // The item at the bound index fills the card's views. Taps look the item up again by the
        // holder's current position.
        final LikedEvents feedItem = feedItemList.get(i);
        if (customViewHolder.imageView != null) {
            //Download image using picasso library
            Picasso.with(mContext).load(feedItem.getImage())
                    .into(customViewHolder.imageView);

        }

        if (customViewHolder.imageView != null) {
            //Download image using picasso library
            Picasso.with(mContext).load(feedItem.getImage())
                    .into(customViewHolder.imageView);

        }

        if (customViewHolder.eventsName != null) {
            customViewHolder.eventsName.setText(feedItem.getEventTitle());
        }
        if (customViewHolder.Category != null) {
            customViewHolder.Category.setText(feedItem.getEventCategory());
        }
        if (customViewHolder.eventsEnd != null) {
            customViewHolder.eventsEnd.setText(feedItem.getEndDate());
        }
        if (customViewHolder.eventVenue != null) {
            customViewHolder.eventVenue.setText(feedItem.getEventVenueName());
        }
        if (customViewHolder.eventTickerPrice != null) {
            // The stored price gets " KES" appended, so 1500 is shown as "1500 KES".
            customViewHolder.eventTickerPrice.setText(feedItem.getEventTickerPrice()+" KES");
        }



        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomViewHolder holder = (CustomViewHolder) view.getTag();
                // The position comes from the tagged holder at tap time, so the firekey sent
                // belongs to the event the card shows now.
                int position = holder.getAdapterPosition();
                Intent detailIntent = new Intent(mContext,LikedEventDetails.class);
                // mContext may not be an Activity, and starting an activity from a non-Activity
                // context needs FLAG_ACTIVITY_NEW_TASK.
                detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (mDatabase == null) {
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                }
                // The event's firekey goes to the detail screen as a string extra named firekey.
                detailIntent.putExtra("firekey",feedItemList.get(position).getFirekey().toString());
                Log.e("FKey", detailIntent.toString());
                mContext.startActivity(detailIntent);


            }
        };
        customViewHolder.imageView.setOnClickListener(clickListener);




        // Each view carries its holder as its tag, which is how the poster's click listener finds
        // the row's current position.
        customViewHolder.imageView.setTag(customViewHolder);
        customViewHolder.eventsName.setTag(customViewHolder);
        customViewHolder.Category.setTag(customViewHolder);
        customViewHolder.eventsEnd.setTag(customViewHolder);
        customViewHolder.eventVenue.setTag(customViewHolder);
        customViewHolder.eventTickerPrice.setTag(customViewHolder);
        customViewHolder.cardView.setTag(customViewHolder);
        //Setting Animation
        setAnimation(customViewHolder, i);

    }

    /**
     * lastPosition is always one less than position, so for any valid position the test holds and
     * each bind sets the fade-in on the card.
     */
    private void setAnimation(CustomViewHolder viewToAnimate, int position) {
        int lastPosition = position - 1;
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            viewToAnimate.cardView.setAnimation(animation);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView eventsEnd;
        protected TextView eventsName;
        protected CardView cardView;
        protected TextView Category;
        protected TextView eventVenue;
        protected TextView eventTickerPrice;





        /**
         * Finds each view once per inflated row. findViewById leaves a field null when the layout
         * lacks that id.
         */
        public CustomViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            eventsEnd = (TextView) v.findViewById(R.id.events_end);
            eventsName= (TextView) v.findViewById(R.id.events_name);
            Category = (TextView) v.findViewById(R.id.Category);
            eventVenue = (TextView) v.findViewById(R.id.event_venue);
            eventTickerPrice=(TextView)v.findViewById(R.id.event_ticker_price);




        }
    }
}
