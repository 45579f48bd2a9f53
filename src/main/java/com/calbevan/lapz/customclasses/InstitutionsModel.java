/*
 * Maps the Parse class InstitutionList to a subclass whose single getter reads the hospitalName
 * column as a string.
 */
package com.calbevan.lapz.customclasses;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("InstitutionList")

public class InstitutionsModel extends ParseObject {


  public String getHospitalName() {
    return getString("hospitalName");
  }
}
