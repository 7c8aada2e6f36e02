/*
 * Holds one event record as nineteen String fields, each with a plain getter and setter, all
 * filled at once by the single constructor. Nothing is parsed, checked or converted on the way in
 * or out. Dates, times, the price and the vote and view values stay text exactly as given, and a
 * null argument stays null until its setter is called. Each instance carries only its own fields,
 * so the accessors can be called in any order.
 */
package com.app.graph.ktube.models;

public class Events {

    /**
     * Fields start with a capital letter, so most setters can assign them bare. Where a parameter
     * has the same name as its field, as in setKey and most constructor parameters, the assignment
     * needs this., or it would write the parameter back to itself and leave the field null.
     */
    private String Image;
            private String EventTitle;
            private String EventAbout;
            private String EventTargetAudience;
            private String EventCategory;
            private String StartDate;
            private String EndDate;
            private String StartTime;
            /**
             * Paired with StartTime though its word order differs; its accessors are getTimeEnd
             * and setTimeEnd, not getEndTime.
             */
            private String TimeEnd;
            private String EventTickerPrice;

            private String EventEnquiryEmail;
            private String EventPhonenumber;
            private String EventContactPerson;
            private String Usermail;
            /**
             * Votes and Views are text like every other field, so code that adds to them must
             * parse and re-format them. Integer.parseInt, for one, throws NumberFormatException on
             * null, empty or non-digit text.
             */
            private String Votes;
            private String Views;
    /**
     * key and Firekey are two independent fields with separate setters, and nothing in this class
     * keeps them equal or links them.
     */
    private String key;
    /**
     * Held as a String, so if timestamps are compared as text, values of different length
     * misorder: "9" sorts after "10".
     */
    private String Timestamp;
    private String Firekey;

    public String getViews() {
        return Views;
    }

    public void setViews(String views) {
        Views = views;
    }

    public String getVotes() {
        return Votes;
    }

    public void setVotes(String votes) {
        Votes = votes;
    }

    public String getEventTitle() {
        return EventTitle;
    }

    public void setEventTitle(String eventTitle) {
        EventTitle = eventTitle;
    }

    public String getEventAbout() {
        return EventAbout;
    }

    public void setEventAbout(String eventAbout) {
        EventAbout = eventAbout;
    }

    public String getEventTargetAudience() {
        return EventTargetAudience;
    }

    public void setEventTargetAudience(String eventTargetAudience) {
        EventTargetAudience = eventTargetAudience;
    }

    public String getEventCategory() {
        return EventCategory;
    }

    public void setEventCategory(String eventCategory) {
        EventCategory = eventCategory;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getTimeEnd() {
        return TimeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        TimeEnd = timeEnd;
    }

    public String getEventTickerPrice() {
        return EventTickerPrice;
    }

    public void setEventTickerPrice(String eventTickerPrice) {
        EventTickerPrice = eventTickerPrice;
    }

    public String getEventEnquiryEmail() {
        return EventEnquiryEmail;
    }

    public void setEventEnquiryEmail(String eventEnquiryEmail) {
        EventEnquiryEmail = eventEnquiryEmail;
    }

    public String getEventPhonenumber() {
        return EventPhonenumber;
    }

    public void setEventPhonenumber(String eventPhonenumber) {
        EventPhonenumber = eventPhonenumber;
    }

    public String getEventContactPerson() {
        return EventContactPerson;
    }

    public void setEventContactPerson(String eventContactPerson) {
        EventContactPerson = eventContactPerson;
    }





    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getUsermail() {
        return Usermail;
    }

    public void setUsermail(String usermail) {
        Usermail = usermail;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String timestamp) {
        Timestamp = timestamp;
    }



    public String getKey() {
        return key;
    }

    /**
     * The parameter shares the field's name, so without this. the line would assign the parameter
     * to itself and key would stay null.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getFirekey() {
        return Firekey;
    }

    public void setFirekey(String firekey) {
        Firekey = firekey;
    }

    /**
     * The argument order differs from the field order: Views and Votes (the likes) come first, in
     * the order every caller passes views and likes, then Image, and timestamp comes before key
     * and Firekey. Every parameter is a String, so swapping two arguments still compiles and only
     * shows up as wrong data.
     */
    public Events(String Views,String Votes,String Image, String EventTitle, String EventAbout, String EventTargetAudience, String EventCategory, String StartDate, String EndDate, String StartTime, String TimeEnd, String EventTickerPrice, String EventEnquiryEmail, String EventPhonenumber, String EventContactPerson, String Usermail, String timestamp, String key, String Firekey) {
        this.Image = Image;
        this.EventTitle = EventTitle;
        this.EventAbout = EventAbout;
        this.EventTargetAudience = EventTargetAudience;
        this.EventCategory = EventCategory;
        this.StartDate = StartDate;
        this.EndDate = EndDate;
        this.StartTime = StartTime;
        this.TimeEnd = TimeEnd;
        this.EventTickerPrice = EventTickerPrice;
        this.EventEnquiryEmail = EventEnquiryEmail;
        this.EventPhonenumber = EventPhonenumber;
        this.EventContactPerson = EventContactPerson;
        this.Usermail = Usermail;
        // Votes and Views arrive first in the parameter list yet are stored here. The order of
        // these assignments has no effect because each writes a different field.
        this.Votes=Votes;
        this.Views=Views;


        this.key = key;
        // The parameter here is the lowercase timestamp, so the bare field name cannot be confused
        // with it, unlike the this.-qualified lines around it.
        Timestamp = timestamp;
        this.Firekey = Firekey;
    }
}
