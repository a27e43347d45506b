/*
 * Full detail record for one vehicle, mapped from JSON by Gson. @SerializedName binds snake_case
 * keys to camelCase fields, while fields without it must match their JSON key exactly as written.
 * Most values are held as Strings, including numeric ones such as price, horsepower and distance,
 * so callers parse them as needed. Lists carry advantage entries, four image groups, tags and
 * types. The outer class compares by vehicleId, and the nested Advantage type compares the same
 * way by its own id.
 */
package com.ralbelio.www.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CarDetailData implements Serializable{

    private static final long serialVersionUID = -2760238360723420262L;

    /**
     * This is the key equals compares, so two details for the same vehicle are equal whatever
     * their other fields hold.
     */
    @SerializedName("vehicle_id")
    public String vehicleId;
    /**
     * One of the few non-String fields here, so the JSON value must convert to an int.
     */
    @SerializedName("is_new")
    public int isNew;
    /**
     * These fields have no annotation, so Gson takes their JSON key from the field name as
     * written, and renaming any of them stops it from being filled.
     */
    public String size,structure,weight,gearbox,tag,model,brand,manufacturer,title,sort,img;
    public String status,engine,location;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("sort_top")
    public String sortTop;
    @SerializedName("trip_distance")
    public String tripDistance;
    @SerializedName("production_time")
    public String productionTime;
    @SerializedName("register_time")
    public String registerTime;
    /**
     * Prices stay strings as received, so any arithmetic needs parsing first, and a missing key
     * leaves the field null.
     */
    @SerializedName("current_price")
    public String currentPrice;
    /** 新车价格指导 */
    @SerializedName("original_price")
    public String originalPrice;
    @SerializedName("max_horsepower")
    public String maxHorsepower;
    /** 最大扭矩 */
    @SerializedName("max_torque")
    public String maxTorque;
    /** 排量 */
    public String displacement;
    /** 燃料类型 */
    @SerializedName("fuel_type")
    public String fuelType;
    /** 缸数 */
    public String cylinder;
    /** 燃料标号 */
    @SerializedName("fuel_sign")
    public String fuelSign;
    /** 工作方式 */
    @SerializedName("power_type")
    public String powerType;
    /** 呼吸方式 */
    public String breathe;
    @SerializedName("emission_standard")
    public String emissionStandard;
    @SerializedName("oil_drive")
    public String oilDrive;
    /** 天窗 */
    @SerializedName("panorama_skylight")
    public String panoramaSkylight;
    /** 驾驶方式 */
    @SerializedName("drive_mode")
    public String driveMode;
    @SerializedName("vehicle_type")
    public String vehicleType;
    @SerializedName("vehicle_type_text")
    public String vehicleTypeText;
    @SerializedName("vehicle_model")
    public String vehicleModel;
    @SerializedName("vehicle_age")
    public String vehicleAge;
    @SerializedName("air_condition")
    public String airCondition;
    /** 多功能方向盘 */
    @SerializedName("multifunction_steering_wheel")
    public String multifunctionSteeringWheel;
    /** 定速巡航 */
    @SerializedName("cruise_control")
    public String cruiseControl;
    /** 真皮座椅 */
    @SerializedName("leather_seat")
    public String leatherSeat;
    /**
     * abs, gps and esp map to lowercase JSON keys of the same names.
     */
    public String abs;
    public String gps;
    public String esp;
    /** 自动空调 */
    @SerializedName("auto_air_condition")
    public String autoAirCondition;
    /** 中控锁 */
    @SerializedName("central_locking")
    public String centralLocking;
    /** 前座椅电加热 */
    @SerializedName("front_seat_heater")
    public String frontSeatHeater;
    /** 后座椅电加热 */
    @SerializedName("back_seat_heater")
    public String backSeatHeater;
    /** 儿童座椅 */
    @SerializedName("child_seat")
    public String childSeat;
    /** 前后自动升降窗 */
    @SerializedName("front_back_auto_window")
    public String frontBackAutoWindow;
    /** 自动天窗 */
    @SerializedName("auto_skylight")
    public String autoSkylight;
    @SerializedName("auto_door")
    public String autoDoor;
    @SerializedName("auto_trunk")
    public String autoTrunk;
    @SerializedName("auto_windshield_wiper")
    public String autoWindshieldWiper;
    @SerializedName("auto_rearview_mirror")
    public String autoRearviewMirror;
    @SerializedName("back_eye_camera")
    public String backEyeCamera;
    @SerializedName("back_windshield")
    public String backWindshield;
    @SerializedName("car_backing_radar")
    public String carBackingRadar;
    @SerializedName("remote_boot")
    public String remoteBoot;
    /** 前 制动类型 */
    @SerializedName("front_braking_type")
    public String frontBrakingType;
    /** 后 制动类型 */
    @SerializedName("behind_front_braking_type")
    public String behindFrontBrakingType;
    @SerializedName("parking_braking_type")
    public String parkingBrakingType;
    /** 前 悬挂类型 */
    @SerializedName("front_suspension_type")
    public String frontSuspensionType;
    /** 后 悬挂类型 */
    @SerializedName("behind_suspension_type")
    public String behindSuspensionType;
    /** 前轮规格 */
    @SerializedName("front_tyre_model")
    public String frontTyreModel;
    @SerializedName("parking_tyre_model")
    public String parkingTyreModel;
    @SerializedName("main_srs")
    public String mainSrs;
    @SerializedName("front_back_srs")
    public String frontBackSrs;
    @SerializedName("front_back_head_sts")
    public String frontBackHeadSts;
    /** 轮胎压力监测 */
    @SerializedName("tire_pressure_check")
    public String tirePressureCheck;
    /** 后视镜电加热功能 */
    @SerializedName("rearview_mirror_warm")
    public String rearviewMirrorWarm;
    @SerializedName("trunk_volume")
    public String trunkVolume;
    /** 轴距 */
    @SerializedName("wheel_base")
    public String wheelBase;
    /**
     * This preset default survives when the JSON has no share_url key, because the class has a
     * no-argument constructor whose field initializers Gson runs; a key present in the JSON
     * replaces it.
     */
    public String share_url = "http://share.example/";

	/**
	 * Defaults to 0, and like colorStr it keeps its default unless the JSON has a key with this
	 * exact name or other code sets it.
	 */
	public int color = 0;
	
	/**
	 * Defaults to "--", shown as-is until a value replaces it.
	 */
	public String colorStr = "--";
	
    /**
     * The JSON key advantage holds an array of objects, and each is read as an Advantage.
     */
    @SerializedName("advantage")
    public List<Advantage> advantages;
    /**
     * The advantage_id string is read separately from the advantage list and is not derived from
     * it.
     */
    @SerializedName("advantage_id")
    public String advantageId;
    /**
     * type is bound by field name, while its companion typeText is bound through type_text.
     */
    public List<String> type;
    /**
     * Four image groups are read from keys imgs_1 to imgs_4, and a missing key leaves its list
     * null.
     */
    @SerializedName("imgs_1")
    public List<String> imgs1;
    @SerializedName("imgs_2")
    public List<String> imgs2;
    @SerializedName("imgs_3")
    public List<String> imgs3;
    @SerializedName("imgs_4")
    public List<String> imgs4;
    @SerializedName("tag_text")
    public List<String> tagText;
    @SerializedName("type_text")
    public List<String> typeText;
    /** 是否收藏 */
    @SerializedName("is_collect")
    public String isCollect;
	@Override
	public boolean equals(Object o) {
		// A null argument or a null vehicleId gives false; otherwise vehicles with the same
		// vehicleId are equal.
		if (o == null || vehicleId == null)
			return false;
		return vehicleId.equals(((CarDetailData)o).vehicleId);
	}
	
    /**
     * One advantage entry with id, image and name, equal to another only by id.
     */
    public static class Advantage implements Serializable {
    	
		private static final long	serialVersionUID	= 6279512322121266683L;
		public String id,img,name;
		
	    @Override
	    public boolean equals(Object o) {
	    	if (o == null || id == null)
	    		return false;
	    	return id.equals(((Advantage)o).id);
	    }
    }
}
