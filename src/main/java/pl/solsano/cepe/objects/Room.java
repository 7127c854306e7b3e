/*
 * Holds one room parsed from JSON, with an id, a name and x and y coordinates, and stores it as a
 * Sugar ORM record. The coordinates are kept as strings, and the double overloads format them on
 * the way in and parse them on the way out. Rooms sort by name through compareTo.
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
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "x",
        "y",
        "name"
})
public class Room extends SugarRecord implements Comparable{

    @JsonProperty("id")
    private Integer roomId;
    // x and y stay strings both in JSON and in the table; getXDouble and getYDouble parse them on
    // each call.
    @JsonProperty("x")
    private String x;
    @JsonProperty("y")
    private String y;
    @JsonProperty("name")
    private String name;
    private boolean stillInDaataBase = true;

    @JsonIgnore
    @Ignore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The roomId
     */
    @JsonProperty("id")
    public Integer getRoomId() {
        return roomId;
    }

    /**
     * @param roomId The Roomid
     */
    @JsonProperty("id")
    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    /**
     * @return The x
     */
    @JsonProperty("x")
    public String getX() {
        return x;
    }

    /**
     * @param x The x
     */
    @JsonProperty("x")
    public void setX(String x) {
        this.x = x;
    }

    /**
     * @return The y
     */
    @JsonProperty("y")
    public String getY() {
        return y;
    }

    /**
     * @param y The y
     */
    @JsonProperty("y")
    public void setY(String y) {
        this.y = y;
    }

    /**
     * @return The name
     */
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // String concatenation formats the double, so setX(3) stores "3.0" and setX(12.5) stores
    // "12.5".
    public void setX(double x){
        this.x = ""+x;
    }

    // Double.parseDouble throws NumberFormatException for text that is not a number and
    // NullPointerException when x is null.
    public double getXDouble(){
        return Double.parseDouble(this.x);
    }

    public void setY(double y){
        this.y = ""+y;
    }

    public double getYDouble(){
        return Double.parseDouble(this.y);
    }

    public boolean isStillInDaataBase() {
        return stillInDaataBase;
    }

    public void setStillInDaataBase(boolean stillInDaataBase) {
        this.stillInDaataBase = stillInDaataBase;
    }

    // Orders by name with String.compareTo, which is case-sensitive, so "B" sorts before "a".
    // Because Comparable is raw, any other type throws ClassCastException, and a null name on this
    // room throws NullPointerException.
    @Override
    public int compareTo(Object another) {
        Room other = (Room) another;
        return this.name.compareTo(other.getName());
    }
}
