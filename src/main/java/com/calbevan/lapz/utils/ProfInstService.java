/*
 * Receives the institution and profession name lists once the loader has fetched them.
 */
package com.calbevan.lapz.utils;

import java.util.List;

public interface ProfInstService {
    public void fetchInstitutions(List<String> institutions);
    public void fetchProfessions(List<String> professions);
}
