/*
 * Fetches profession and institution names from Parse in the background and hands each set to the
 * ProfInstService passed in, as a lowercase, trimmed, sorted list. Both queries start together in
 * the constructor, so either callback can arrive first. Professions come from one query.
 * Institutions are gathered page by page into mInstitutionList, with skip tracking the offset. The
 * class's own ProfInstService methods do nothing.
 */
package com.calbevan.lapz.utils;

import android.util.Log;

import com.calbevan.lapz.customclasses.InstitutionsModel;
import com.calbevan.lapz.customclasses.ProfessionsModel;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfessionInstitutionLoader implements ProfInstService {
    private ProfInstService mService = null;
    List<ProfessionsModel> mProfessionList = null;
    List<InstitutionsModel> mInstitutionList = null;
    int skip = 0;

    public ProfessionInstitutionLoader(ProfInstService service) {
        mService = service;
        mInstitutionList = new ArrayList<>();
        Log.d("PILoader", ": Loading Professions");
        ParseQuery<ProfessionsModel> professionsQuery = ParseQuery.getQuery("Professions");
        professionsQuery.findInBackground(new FindCallback<ProfessionsModel>() {
            @Override
            public void done(List<ProfessionsModel> results, ParseException e) {
                // A failed query leaves the screen as it is, with the saved profession only.
                if (e != null) {
                    return;
                }
                // The field is set before conversion because getProfessionsList reads
                // mProfessionList, not results.
                mProfessionList = results;
                service.fetchProfessions(getProfessionsList());
                Log.d("PILoader", "done: loading professions: "+ mProfessionList.size());
            }
        });
        skip=0;
        ParseQuery<InstitutionsModel> institutionsQuery = ParseQuery.getQuery("InstitutionList");
        // The first page asks for up to 10000 rows sorted by name. Later pages ask for 1000 rows
        // each with no ordering, but the final list is sorted locally anyway.
        institutionsQuery.setLimit(10000);
        institutionsQuery.orderByAscending("hospitalName");
        institutionsQuery.findInBackground(loadInstitutionList());

    }

    private FindCallback<InstitutionsModel> loadInstitutionList(){
        Log.d("PILoader", "Loading institutions");
       return new FindCallback<InstitutionsModel>() {
            @Override
            public void done(List<InstitutionsModel> results, ParseException e) {
                // A failed page leaves the screen as it is, with the institution field disabled.
                if (e != null) {
                    return;
                }
                mInstitutionList.addAll(results);
                // Paging continues only when a page returns exactly 1000 rows. Pages of 1000 and
                // then 340 rows raise skip to 1000 and deliver 1340 names.
                if(results.size()==1000) {
                    skip += 1000;
                    ParseQuery<InstitutionsModel> query = new ParseQuery("InstitutionList");
                    query.setSkip(skip);
                    query.setLimit(1000);
                    query.findInBackground(loadInstitutionList());
                } else {
                    mService.fetchInstitutions(getInstitutionList());
                    Log.d("PILoader", "done: loading institutions: "+ mInstitutionList.size() + " count: "+skip);
                }
            }
        };
    }


    /**
     * Only case and surrounding spaces are normalised; duplicates are kept, and the result is
     * sorted in natural String order.
     */
    private List<String> getInstitutionList(){
        List<String> institutionsList = new ArrayList<>();
        for(InstitutionsModel item: mInstitutionList){
            institutionsList.add(item.getHospitalName().toLowerCase().trim());
        }
        Collections.sort(institutionsList);

        return institutionsList;
    }

    private List<String> getProfessionsList(){
        List<String> resultList = new ArrayList<>();
        for(ProfessionsModel item: mProfessionList){
            resultList.add(item.getProfession().toLowerCase().trim());
        }
        Collections.sort(resultList);

        return resultList;
    }
    @Override
    public void fetchInstitutions(List<String> institutions) {

    }

    @Override
    public void fetchProfessions(List<String> professions) {

    }
}
