/*
 * Remembers which projects the user has viewed by keeping their object IDs as a JSON set of
 * strings in the "newModuleStorage" preferences. saveNewModulesInStorage marks a project viewed,
 * parks it in a field and appends its ID on a new thread. getNewAndViewedModules reads the stored
 * set back as a list.
 */
package com.calbevan.lapz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbevan.lapz.customclasses.ParseProject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NewModulesUtil {

    private String PREFERENCE_KEY = "";
    private Gson gson;
    private SharedPreferences sPref;
    private Type type;
    private ParseProject newModule;
    /**
     * Reads newModule only when the thread runs, so it writes whichever project the field holds at
     * that moment.
     */
    private Runnable saveNewModules = new Runnable() {
        @Override
        public void run() {
            saveNewAndViewedModule();
        }
    };

    public NewModulesUtil(Context context) {
        PREFERENCE_KEY = "newModulesList";
        gson = new Gson();
        sPref = context.getSharedPreferences("newModuleStorage", Context.MODE_PRIVATE);
        type = new TypeToken<HashSet<String>>(){}.getType();
    }

    public void saveNewModulesInStorage(ParseProject projectForDate) {
        if (projectForDate != null) {
            newModule = projectForDate;
            projectForDate.setViewed(true);
            //save in the storage
            new Thread(saveNewModules).start();
        }
    }

    private void saveNewAndViewedModule() {
        try{
            String existNewModule = sPref.getString(PREFERENCE_KEY, "");
            Set<String> modulesIDs;
            // When nothing is stored yet, a fresh set is made; otherwise the stored set is
            // extended. An ID that is already present leaves the set unchanged.
            if (existNewModule.isEmpty()) {
                modulesIDs = new HashSet<>();
                modulesIDs.add(newModule.getObjectId());
            } else {
                modulesIDs = gson.fromJson(existNewModule, type);
                modulesIDs.add(newModule.getObjectId());
            }
            String objectsIds = gson.toJson(modulesIDs, type);
            sPref.edit().putString(PREFERENCE_KEY, objectsIds).apply();
        }catch(Exception exc){
            Log.d("New module", "Exception "+exc.getMessage()+" cause: "+exc.getCause());
        }

    }

    /**
     * The list follows the set's iteration order, not the save order. When nothing has been
     * stored, or the text can't be read as a set, the exception is logged and an empty list is
     * returned.
     */
    public ArrayList<String> getNewAndViewedModules() {
        try {
            String existNewModule = sPref.getString(PREFERENCE_KEY, "");
            HashSet<String> modulesIDs = gson.fromJson(existNewModule, type);
            return  new ArrayList<>(modulesIDs);
        }catch(Exception exc){
            Log.d("New modules", "error while getting: "+exc.getCause()+" msg: "+exc.getMessage());
        }
        return new ArrayList<>();
    }

}
