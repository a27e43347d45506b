/*
 * A user's car list: carInfoList is read from the JSON key list, and each CarInfo holds
 * registration, owner, maintenance and insurance fields for one vehicle, mostly as strings.
 * getSelectedData finds a CarInfo by vehicleId, the same key CarInfo.equals uses. Project
 * describes a maintenance item and can nest further projects in its list array. titles reuses
 * MessageData entries.
 */
package com.ralbelio.www.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MyCarInfoData implements Serializable {

	private static final long serialVersionUID = 55382573359691166L;

	public static final String DATA = "MyCarInfoData";

	public String id;
	public String brand;
	public String vehicle_model;
	public String price;
	public int count;
	public String page;
	public String selectedTitles;
	@SerializedName("list")
	public List<CarInfo> carInfoList;
	public List<MessageData> titles;

	/**
	 * Scans carInfoList in order and returns the first entry whose vehicleId equals the argument,
	 * or null when none matches. carInfoList must be non-null and every entry must have a non-null
	 * vehicleId, since equals is called on each entry's vehicleId. A null argument returns null
	 * after the full scan.
	 */
	public CarInfo getSelectedData(String vehicleId) {
		for (CarInfo info: carInfoList) {
			if (info.vehicleId.equals(vehicleId))
				return info;
		}
		return null;
	}

	public static class Project implements Serializable {
		private static final long serialVersionUID = -8196098479898471805L;
		public String id;
		public String project_name;
		/**
		 * project_time is an int, unlike the string id, name and type beside it.
		 */
		public int project_time;
		public String project_type;
		public int count;
		public int page;
		/**
		 * Nested Project entries are held as an array, with count and page describing that page.
		 */
		public Project[] list;

		@Override
		public boolean equals(Object o) {
			if (o == null || id == null)
				return false;
			return id.equals(((Project) o).id);
		}
	}

	public static class CarInfo implements Serializable {

		private static final long serialVersionUID = -1482300009137792620L;

		public String id;
		@SerializedName("vehicle_id")
		public String vehicleId;
		@SerializedName("license_plate")
		public String licensePlate;
		public String frame;
		public String title;
		public String brand;
		@SerializedName("brand_text")
		public String brand_text;
		public String model;
		@SerializedName("model_text")
		public String model_text;
		public String min_price;
		public String max_price;
		public String min_mileage;
		public String max_mileage;
		public String min_age;
		public String max_age;
		public String birth_time;
		@SerializedName("vehicle_type")
		public String vehicleType;
		@SerializedName("vehicle_type_text")
		public String vehicle_type_text;
		public String status;
		public String nation;
		public String address;
		public String issue_office;
		public String sex;
		public String name;
		@SerializedName("created_at")
		public String createdAt;
		public String issuing_time;
		public String uid;
		public String travel_img_1;
		public String travel_img_2;
		public String owner_img_1;
		public String owner_img_2;
		public String emission_standard;
		public String gearbox;
		@SerializedName("current_mileage")
		public String currentMileage;
		@SerializedName("maintain_mileage_cycle")
		public String maintainMileageCycle;
		@SerializedName("maintain_time_cycle")
		public String maintainTimeCycle;
		@SerializedName("next_maintain_mileage")
		public String nextMaintainMileage;
		@SerializedName("insurance_expire_time")
		public String insuranceExpireTime;
		@SerializedName("next_maintain_time")
		public String nextMaintainTime;
		/**
		 * The next_maintain_project array is parsed into Project objects.
		 */
		@SerializedName("next_maintain_project")
		public List<Project> nextMaintainProject;
		/**
		 * color defaults to "0", and project, appoint_type and extra_demand default to empty
		 * strings, until parsing or other code sets them.
		 */
		public String color = "0";
		@SerializedName("next_limited_time")
		public String nextLimitedTime;
		@SerializedName("maintain_remind_cycle")
		public String maintainRemindCycle;
		public String nickname, weight, reg_date;
		@SerializedName("vehicle_model_text")
		public String vehicle_model_text;
		public String vehicle_model;
		public String project = "";
		public String appoint_type = "";
		public String extra_demand = "";
		
		public String engine_code;
		public String citizen_code;// 身份证号
		public String vehicle_code;// 车辆识别号
		public String company_name;// 企业名称
		public String use_nature;
		public String brand_model;
		public String sociology_code;

		@Override
		public boolean equals(Object o) {
			// Compares by vehicleId, the same key getSelectedData searches on; a null vehicleId
			// makes the entry equal to nothing.
			if (o == null || vehicleId == null)
				return false;
			return vehicleId.equals(((CarInfo) o).vehicleId);
		}
	}
}
