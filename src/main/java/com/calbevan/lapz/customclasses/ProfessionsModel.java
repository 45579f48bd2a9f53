/*
 * Reads the profession name from a Parse "Professions" row's "professionsName" key.
 */
package com.calbevan.lapz.customclasses;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Professions")
public class ProfessionsModel extends ParseObject {
  public String getProfession() {
    return getString("professionsName");
  }
}
