package com.sellelor.app.model;

import org.json.JSONArray;

/**
 * One route of a directions reply: its encoded overview polyline, the start points of the steps
 * of leg 0 (a JSON array, sent as ...Leg0StepStarts), and the duration (seconds) and distance
 * (metres) values as text.
 */
public class MapLine {
	private String polyLine;
	private JSONArray points;
	private String time;
	private String distance;

	public String getPolyLine() {
		return polyLine;
	}
	public void setPolyLine(String polyLine) {
		this.polyLine = polyLine;
	}
	public JSONArray getPoints() {
		return points;
	}
	public void setPoints(JSONArray points) {
		this.points = points;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
}
