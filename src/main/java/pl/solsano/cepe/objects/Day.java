/*
 * Holds one conference day parsed from JSON by Jackson: its date, day name and list of lectures,
 * with any unlisted JSON keys kept in a map. It is also a Sugar ORM record, but only the date, the
 * day name and the stillInDaataBase flag become columns. The lectures list and the extra-keys map
 * are marked @Ignore and are not stored.
 */
package pl.solsano.cepe.objects;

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

/**
 * Null fields are left out when serialising, and the listed properties are written in the given
 * order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "date",
        "day_name",
        "lectures"
})
public class Day extends SugarRecord {

    @JsonProperty("date")
    private String date;
    @JsonProperty("day_name")
    private String dayName;

    // Starts true for every new instance and is stored as a column; within this class only its
    // accessors touch it.
    private boolean stillInDaataBase = true;

    @JsonProperty("lectures")
    @Ignore
    private List<LectureData> lectures = null;
    @JsonIgnore
    @Ignore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The date
     */
    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    /**
     * @param date The date
     */
    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return The dayName
     */
    @JsonProperty("day_name")
    public String getDayName() {
        return dayName;
    }

    /**
     * @param dayName The day_name
     */
    @JsonProperty("day_name")
    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    /**
     * @return The lectures
     */
    @JsonProperty("lectures")
    public List<LectureData> getLectures() {
        return lectures;
    }

    /**
     * @param lectures The lectures
     */
    @JsonProperty("lectures")
    public void setLectures(List<LectureData> lectures) {
        this.lectures = lectures;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson sends any JSON key without a matching property here, so unknown keys do not fail
    // parsing; the any-getter writes them back out as top-level keys.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public boolean isStillInDaataBase() {
        return stillInDaataBase;
    }

    public void setStillInDaataBase(boolean stillInDaataBase) {
        this.stillInDaataBase = stillInDaataBase;
    }

}
