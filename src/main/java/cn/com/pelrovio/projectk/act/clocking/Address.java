package cn.com.pelrovio.projectk.act.clocking;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Check-in settings from CLOCKING_CHECK_IN_PLACE: the allowed range in meters, whether a photo is
 * needed for a place / an out-of-office check-in (0/1) and the company's check-in places.
 */
public class Address implements Serializable {
	private int checkin_distance;
	private int need_take_photo;
	private int outwork_need_take_photo;
	private ArrayList<Place> place_list = new ArrayList<Place>();

	public static Address json2Obj(String json) {
		return new Gson().fromJson(json, Address.class);
	}

	public int getCheckin_distance() { return checkin_distance; }
	public int getNeed_take_photo() { return need_take_photo; }
	public int getOutwork_need_take_photo() { return outwork_need_take_photo; }
	public ArrayList<Place> getPlace_list() { return place_list; }

	/** One check-in place; distance (meters from the device) and selected are set on the client. */
	public static class Place implements Serializable {
		private int checkin_place_id;
		private double latitude;
		private double longitude;
		private String address;
		private float mDistance;
		private boolean selected;

		public int getCheckin_place_id() { return checkin_place_id; }
		public double getLatitude() { return latitude; }
		public double getLongitude() { return longitude; }
		public String getAddress() { return address; }
		public float getDistance() { return mDistance; }
		public void setmDistance(float distance) { mDistance = distance; }
		public boolean isSelected() { return selected; }
		public void setSelected(boolean selected) { this.selected = selected; }
	}
}
