/*
 * Wraps a Parse "Slider" row and reads its image file, module pointer, image name and sort key
 * straight from the stored keys with casts. The setters write private fields that the getters do
 * not read.
 */
package com.calbevan.lapz.customclasses;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("Slider")
public class ParseSliderModuleList extends ParseObject{

	private ParseFile sliderImage;
	private String moduleRef;
	private String imageName;
	private String orderBy;

	public ParseSliderModuleList(){
		super();
	}

	public ParseFile getSliderImage(){
		return (ParseFile) get("sliderImage");
	}

	public ParseObject getModuleRef() {
		return (ParseObject) get("moduleRef");
	}

	public void setModuleRef(String moduleRef) {
		this.moduleRef = moduleRef;
	}

	public String getImageName() {
		// Throws a NullPointerException when the "imageName" key is unset, because toString is
		// called on the raw value.
		return get("imageName").toString();
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getOrderBy() {
		return get("orderBy").toString();
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
}
