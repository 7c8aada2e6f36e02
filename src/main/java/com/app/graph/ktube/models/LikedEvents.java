/*
 * Holds a liked event as thirty-one String fields with getters and setters. It is filled either
 * through the constructor or through fromMap, which reads a key-value record and passes each value
 * through Helper.text before building the object. fromMap takes the Firekey from its caller rather
 * than from the map, so the map's own "key" entry and the caller's value land in two separate
 * fields. Compared with Events it has no vote or view fields, names its contact field
 * ContactPerson, and adds venue, ticket, sponsor and description fields.
 */
package com.app.graph.ktube.models;

import com.app.graph.ktube.Helper;

import java.util.Map;

public class LikedEvents {

    private String Image;
    private String EventTitle;
    private String EventAbout;
    private String EventTargetAudience;
    private String EventCategory;
    private String StartDate;
    private String EndDate;
    private String StartTime;
    private String TimeEnd;
    private String EventTickerPrice;
    private String SponsorsPartners;
    /**
     * Named ContactPerson here but EventContactPerson in Events, so copying between the two types
     * needs this pair mapped by hand. fromMap reads it from the "ContactPerson" entry.
     */
    private String ContactPerson;
    private String EventNear;
    private String EventSpecial;
    private String TicketsAvailable;
    private String EventSiteUrl;
    /**
     * Besides key, the only field with a lowercase first letter. The constructor and setter need
     * this. to reach it, and fromMap reads it from the lowercase "ticketsUrl" entry.
     */
    private String ticketsUrl;
    private String EventAttendeeExpectations;
    private String EventCulture;
    private String EventNotMissed;
    /**
     * fromMap fills this from the "EventHowToAttend" entry, not from an entry of the field's own
     * full name. Renaming either the field or the record key therefore does not break compilation,
     * but it does stop the value arriving.
     */
    private String EventHowToAttendeditEventHowToAttend;
    private String EventEnquiryEmail;
    private String EventPhonenumber;
    /**
     * State or province, city and venue name are three separate strings, each read from an entry
     * of the same name. Nothing here combines or checks them against each other.
     */
    private String EventVenueStateProvince;
    private String EventVenueCity;
    private String EventVenueName;
    private String EventParkingInstructions;

    /**
     * fromMap reads usermail, timestamp and key from lowercase entries, unlike the capitalized
     * event entries. Firekey never comes from the map at all; it is taken from fromMap's second
     * argument.
     */
    private String Usermail;
    private String key;
    private String Timestamp;
    private String Firekey;

    public String getEventPhonenumber() {
        return EventPhonenumber;
    }

    public void setEventPhonenumber(String eventPhonenumber) {
        EventPhonenumber = eventPhonenumber;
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

    public String getSponsorsPartners() {
        return SponsorsPartners;
    }

    public void setSponsorsPartners(String sponsorsPartners) {
        SponsorsPartners = sponsorsPartners;
    }

    public String getContactPerson() {
        return ContactPerson;
    }

    public void setContactPerson(String contactPerson) {
        ContactPerson = contactPerson;
    }

    public String getEventNear() {
        return EventNear;
    }

    public void setEventNear(String eventNear) {
        EventNear = eventNear;
    }

    public String getEventSpecial() {
        return EventSpecial;
    }

    public void setEventSpecial(String eventSpecial) {
        EventSpecial = eventSpecial;
    }

    public String getTicketsAvailable() {
        return TicketsAvailable;
    }

    public void setTicketsAvailable(String ticketsAvailable) {
        TicketsAvailable = ticketsAvailable;
    }

    public String getEventSiteUrl() {
        return EventSiteUrl;
    }

    public void setEventSiteUrl(String eventSiteUrl) {
        EventSiteUrl = eventSiteUrl;
    }
    public String getTicketsUrl() {
        return ticketsUrl;
    }

    /**
     * Because the parameter is spelled exactly like the field, this. is required here. Dropping it
     * would make the setter a no-op.
     */
    public void setTicketsUrl(String ticketsUrl) {
        this.ticketsUrl = ticketsUrl;
    }

    public String getEventAttendeeExpectations() {
        return EventAttendeeExpectations;
    }

    public void setEventAttendeeExpectations(String eventAttendeeExpectations) {
        EventAttendeeExpectations = eventAttendeeExpectations;
    }

    public String getEventCulture() {
        return EventCulture;
    }

    public void setEventCulture(String eventCulture) {
        EventCulture = eventCulture;
    }

    public String getEventNotMissed() {
        return EventNotMissed;
    }

    public void setEventNotMissed(String eventNotMissed) {
        EventNotMissed = eventNotMissed;
    }

    /**
     * Code that discovers properties through getter names sees this one under the full long name.
     * The record entry fromMap reads is the shorter EventHowToAttend.
     */
    public String getEventHowToAttendeditEventHowToAttend() {
        return EventHowToAttendeditEventHowToAttend;
    }

    public void setEventHowToAttendeditEventHowToAttend(String eventHowToAttendeditEventHowToAttend) {
        EventHowToAttendeditEventHowToAttend = eventHowToAttendeditEventHowToAttend;
    }

    public String getEventEnquiryEmail() {
        return EventEnquiryEmail;
    }

    public void setEventEnquiryEmail(String eventEnquiryEmail) {
        EventEnquiryEmail = eventEnquiryEmail;
    }

    public String getEventVenueStateProvince() {
        return EventVenueStateProvince;
    }

    public void setEventVenueStateProvince(String eventVenueStateProvince) {
        EventVenueStateProvince = eventVenueStateProvince;
    }

    public String getEventVenueCity() {
        return EventVenueCity;
    }

    public void setEventVenueCity(String eventVenueCity) {
        EventVenueCity = eventVenueCity;
    }

    public String getEventVenueName() {
        return EventVenueName;
    }

    public void setEventVenueName(String eventVenueName) {
        EventVenueName = eventVenueName;
    }

    public String getEventParkingInstructions() {
        return EventParkingInstructions;
    }

    public void setEventParkingInstructions(String eventParkingInstructions) {
        EventParkingInstructions = eventParkingInstructions;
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

    public String getFirekey() {
        return Firekey;
    }

    public void setFirekey(String firekey) {
        Firekey = firekey;
    }

    public String getKey() {
        return key;
    }

    /**
     * Needs this. because the parameter and field are both named key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Parameter order follows the field order except at the end, where Timestamp comes before key.
     * fromMap passes its arguments in that order. With thirty-one String parameters, two swapped
     * arguments still compile and only show up as misplaced values.
     */
    public LikedEvents(String Image, String eventTitle, String eventAbout, String eventTargetAudience, String eventCategory, String startDate, String endDate, String startTime, String timeEnd, String eventTickerPrice, String sponsorsPartners, String contactPerson, String eventNear, String eventSpecial, String ticketsAvailable, String eventSiteUrl,String ticketsUrl, String eventAttendeeExpectations, String eventCulture, String eventNotMissed, String eventHowToAttendeditEventHowToAttend, String eventEnquiryEmail,String EventPhonenumber, String eventVenueStateProvince, String eventVenueCity, String eventVenueName, String eventParkingInstructions, String Usermail,String Timestamp, String key, String Firekey) {

        // this. appears exactly where a parameter has its field's exact name: Image, ticketsUrl,
        // EventPhonenumber, Usermail, key, Timestamp and Firekey. The lowercase-initial parameters
        // differ from the capitalized fields and need no qualifier.
        this.Image = Image;
        EventTitle = eventTitle;
        EventAbout = eventAbout;
        EventTargetAudience = eventTargetAudience;
        EventCategory = eventCategory;
        StartDate = startDate;
        EndDate = endDate;
        StartTime = startTime;
        TimeEnd = timeEnd;
        EventTickerPrice = eventTickerPrice;
        SponsorsPartners = sponsorsPartners;
        ContactPerson = contactPerson;
        EventNear = eventNear;
        EventSpecial = eventSpecial;
        TicketsAvailable = ticketsAvailable;
        EventSiteUrl = eventSiteUrl;
        this.ticketsUrl = ticketsUrl;
        EventAttendeeExpectations = eventAttendeeExpectations;
        EventCulture = eventCulture;
        EventNotMissed = eventNotMissed;
        EventHowToAttendeditEventHowToAttend = eventHowToAttendeditEventHowToAttend;
        EventEnquiryEmail = eventEnquiryEmail;
        // The parameter keeps the field's capitalized name, so without this. the field would never
        // be set.
        this.EventPhonenumber = EventPhonenumber;
        EventVenueStateProvince = eventVenueStateProvince;
        EventVenueCity = eventVenueCity;
        EventVenueName = eventVenueName;
        EventParkingInstructions = eventParkingInstructions;
        this.Usermail = Usermail;

        this.key = key;
        // Stored after key although it precedes key in the parameter list; the order of these
        // field writes does not matter.
        this.Timestamp=Timestamp;
        this.Firekey = Firekey;
    }

    /**
     * Builds a liked event from a child's fields, each read under the name of its field (the
     * image under DownloadUrl); a field the record lacks stays null.
     */
    public static LikedEvents fromMap(Map<String, Object> post, String firekey) {
        // Map.get returns null for an absent key, so each missing entry reaches Helper.text as
        // null. Keys are matched case-sensitively, so a record holding "Usermail" instead of
        // "usermail" counts as missing that entry. The firekey argument alone bypasses Helper.text
        // and is passed through unchanged as the last constructor argument.
        return new LikedEvents(Helper.text(post.get("DownloadUrl")), Helper.text(post.get("EventTitle")), Helper.text(post.get("EventAbout")),
                Helper.text(post.get("EventTargetAudience")), Helper.text(post.get("EventCategory")), Helper.text(post.get("StartDate")),
                Helper.text(post.get("EndDate")), Helper.text(post.get("StartTime")), Helper.text(post.get("TimeEnd")),
                Helper.text(post.get("EventTickerPrice")), Helper.text(post.get("SponsorsPartners")), Helper.text(post.get("ContactPerson")),
                Helper.text(post.get("EventNear")), Helper.text(post.get("EventSpecial")), Helper.text(post.get("TicketsAvailable")),
                Helper.text(post.get("EventSiteUrl")), Helper.text(post.get("ticketsUrl")), Helper.text(post.get("EventAttendeeExpectations")),
                Helper.text(post.get("EventCulture")), Helper.text(post.get("EventNotMissed")), Helper.text(post.get("EventHowToAttend")),
                Helper.text(post.get("EventEnquiryEmail")), Helper.text(post.get("EventPhonenumber")), Helper.text(post.get("EventVenueStateProvince")),
                Helper.text(post.get("EventVenueCity")), Helper.text(post.get("EventVenueName")), Helper.text(post.get("EventParkingInstructions")),
                Helper.text(post.get("usermail")), Helper.text(post.get("timestamp")), Helper.text(post.get("key")), firekey);
    }
}
