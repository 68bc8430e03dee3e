package com.mibeza.screen;

import android.util.Log;

/**<pre>
 * File Name : Patient.java
 * Description : This is for Patient Objrct.
 * 
 */
public class Patient {

	//private variables
	String _id;
	String _immi_id;
	String _img_id;
	String _status;


	// Empty constructor
	public Patient(){

		Log.d("Patient", "default constructor");
	}
	// constructor
	public Patient(String ID, String IMMI, String img , String status){
		this._id = ID;
		this._immi_id = IMMI;
		this._img_id = img;
		this._status = status;
	}

	// getting ID
	public String getID(){
		return this._id;
	}

	// setting id
	public void setID(String id){
		this._id = id;
	}

	// getting IMMI id
	public String getIMMIid(){
		return this._immi_id;
	}

	// setting IMMI id
	public void setIMMIid(String immi_id){
		this._immi_id = immi_id;
	}

	// getting image id
	public String getImageId(){
		return this._img_id;
	}

	// setting image id
	public void setImageId(String img_id){
		this._img_id = img_id;
	}

	// getting status
	public String getStatus(){
		return this._status;
	}

	// setting status
	public void setStatus(String status){
		this._status = status;
	}
}
