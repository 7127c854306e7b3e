/*
 * Holds one lecture parsed from JSON, with its id, topic, description, start, end and the ids of
 * its rooms, lecturers and sections, and stores it as a Sugar ORM record. The three id lists are
 * @Ignore, so the setters that Jackson calls also join each list into a string field that is
 * stored. Those strings are what a record read back from the database still has. isFavorite,
 * lectureDayString and stillInDaataBase are stored local fields with no JSON annotation.
 */
package pl.solsano.cepe.objects;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "topic",
        "description",
        "start",
        "end",
        "room_ids",
        "lecturers_ids",
        "sections_ids"
})
public class LectureData extends SugarRecord {

    // The JSON id goes to lectureId, kept apart from the row id that SugarRecord manages.
    @JsonProperty("id")
    private Integer lectureId;
    @JsonProperty("topic")
    private String topic;
    @JsonProperty("description")
    private String description;
    @JsonProperty("start")
    private String start;
    @JsonProperty("end")
    private String end;
    // Not a column, so it is null on a record loaded from the database; use getRoomsIdString
    // there.
    @JsonProperty("room_ids")
    @Ignore
    private List<Integer> roomIds = null;
    @JsonProperty("lecturers_ids")
    @Ignore
    private List<Integer> lecturersIds = null;
    @JsonProperty("sections_ids")
    @Ignore
    private List<Integer> sectionsIds = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    // Stored with the record and false for each new instance.
    private boolean isFavorite = false;

    // Comma-joined copies of the id lists, stored in the database
    private String roomsId;
    private String lecturersId;
    private String sectionsId;

    // Sets only the joined string and leaves lecturersIds as it was, so the two can differ after
    // this call.
    public void setLecturersId(String lecturersId) {
        this.lecturersId = lecturersId;
    }

    // No JSON annotation; filled only through its accessors.
    private String lectureDayString;
    private boolean stillInDaataBase = true;

    /**
     * @return The lectureId
     */
    @JsonProperty("id")
    public Integer getLectureId() {
        return lectureId;
    }

    /**
     * @param lectureId The id
     */
    @JsonProperty("id")
    public void setLectureId(Integer lectureId) {
        this.lectureId = lectureId;
    }

    /**
     * @return The topic
     */
    @JsonProperty("topic")
    public String getTopic() {
        return topic;
    }

    /**
     * @param topic The topic
     */
    @JsonProperty("topic")
    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * @return The description
     */
    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description
     */
    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return The start
     */
    @JsonProperty("start")
    public String getStart() {
        return start;
    }

    /**
     * @param start The start
     */
    @JsonProperty("start")
    public void setStart(String start) {
        this.start = start;
    }

    /**
     * @return The end
     */
    @JsonProperty("end")
    public String getEnd() {
        return end;
    }

    /**
     * @param end The end
     */
    @JsonProperty("end")
    public void setEnd(String end) {
        this.end = end;
    }

    /**
     * @return The roomIds
     */
    @JsonProperty("room_ids")
    public List<Integer> getRoomIds() {
        return roomIds;
    }

    /**
     * @param roomIds The room_ids
     */
    @JsonProperty("room_ids")
    public void setRoomIds(List<Integer> roomIds) {
        this.roomIds = roomIds;
        // Keeps the stored string in step with the list, with a comma and a space between ids: [3,
        // 7] becomes "3, 7", and an empty list becomes an empty string.
        roomsId = TextUtils.join(", ",roomIds);
    }

    /**
     * @return The lecturersIds
     */
    @JsonProperty("lecturers_ids")
    public List<Integer> getLecturersIds() {
        return lecturersIds;
    }

    /**
     * @param lecturersIds The lecturers_ids
     */
    @JsonProperty("lecturers_ids")
    public void setLecturersIds(List<Integer> lecturersIds) {
        this.lecturersIds = lecturersIds;
        // Same join as setRoomIds, and it overwrites anything set through setLecturersId.
        lecturersId = TextUtils.join(", ",lecturersIds);
    }

    /**
     * @return The sectionsIds
     */
    @JsonProperty("sections_ids")
    public List<Integer> getSectionsIds() {
        return sectionsIds;
    }

    /**
     * @param sectionsIds The sections_ids
     */
    @JsonProperty("sections_ids")
    public void setSectionsIds(List<Integer> sectionsIds) {
        this.sectionsIds = sectionsIds;
        // Same join as setRoomIds; the result is the stored sectionsId column.
        sectionsId = TextUtils.join(", ",sectionsIds);

    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public String getLectureDayString() {
        return lectureDayString;
    }

    public void setLectureDayString(String lectureDayString) {
        this.lectureDayString = lectureDayString;
    }

    // Returns the stored joined form, not the list.
    public String getRoomsIdString() {
        return roomsId;
    }

    public String getLecturersIdString() {
        return lecturersId;
    }

    public String getSectionsIdString() {
        return sectionsId;
    }

    public boolean isStillInDaataBase() {
        return stillInDaataBase;
    }

    public void setStillInDaataBase(boolean stillInDaataBase) {
        this.stillInDaataBase = stillInDaataBase;
    }


    // Returns the same field as getLecturersIdString.
    public String getLecturersId() {
        return lecturersId;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
