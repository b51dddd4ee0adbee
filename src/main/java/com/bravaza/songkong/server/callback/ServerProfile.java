/*
 * Handles web requests that select, delete, rename and clone settings profiles. Each request body
 * names a profile by its file path; for rename and clone, the new display name follows a
 * PROFILES_SEPARATOR character. The task detail found from the request's referrer supplies the
 * list of profiles. Every operation acts only when the given path matches a listed profile, either
 * through isKnownProfile or through an equivalent loop, and delete and rename also refuse the
 * default profile. Replies are "ok" or "error:" followed by a reason, and exceptions are caught
 * and returned in that text.
 */
package com.bravaza.songkong.server.callback;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.TaskDetailMapping;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

/**
 * Profile page
 */
public class ServerProfile {
    /**
     * Character value 0 marks the split point in rename and clone bodies. indexOf finds its first
     * occurrence, so everything after it becomes the new name.
     */
    public static final char PROFILES_SEPARATOR = (char) 0;

    //Responses
    public static final String RESPONSE_OK = "ok";
    public static final String RESPONSE_ERROR = "error";

    /**
     * Switch to another profile
     */
    public String selectProfile(Request request, Response response) {
        MainWindow.logger.severe("selectProfile:" + request.body());
        Path profileFile = null;
        try {
            profileFile = Paths.get(request.body());
            Profile profile = new Profile(profileFile);
            // The path must match a profile listed for the referring task, or nothing is switched.
            // On success the reply carries the IS_PREVIEW value, read after switchProfiles has
            // run.
            if (profile != null && isKnownProfile(TaskDetailMapping.getTaskDetailFromReferrer(request), profile)) {
                UserPreferences.switchProfiles(profile);
                MainWindow.logger.severe("selectProfileDone");
                return RESPONSE_OK + ":" + UserOption.IS_PREVIEW.getBooleanValue();
            } else {
                return RESPONSE_ERROR + ":Unable To Find Profile:" + request.body();
            }
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":Unable To Set as Current Profile:" + request.body() + ":" + ex.getMessage();
        }
    }

    public String deleteProfile(Request request, Response response) {
        MainWindow.logger.severe("deleteProfile:" + request.body());
        Path profileFile = null;

        // This is read outside the try. If it is null, its first use below throws inside the try,
        // and the reply is an error.
        AbstractTaskDetail taskDetail = TaskDetailMapping.getTaskDetailFromReferrer(request);

        try {

            profileFile = Paths.get(request.body());
            Profile currProfile = new Profile(profileFile);

            //Check Not Default Profile
            if (currProfile.isDefault()) {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_PROFILE_CANNOT_DELETE_DEFAULT.getMsg();
            }

            //Double Check not trying to delete all profiles
            Vector<Profile> profiles = taskDetail.getProfiles().findProfiles();
            // Refuses when one or no profile is listed, so deleting can never empty the list.
            if (profiles.size() <= 1) {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_CANNOT_DELETE_PROFILE.getMsg();
            }

            //Only delete if it matches one of the known profiles
            for (Profile profile : profiles) {
                MainWindow.logger.severe(currProfile.getPath() + ":" + profile.getPath());

                if (currProfile.equals(profile)) {
                    // The file is deleted only after the path matches a listed profile. The list
                    // is then read again, so the first remaining profile becomes the current one.
                    Files.delete(profileFile);
                    //As in the profile dialog the first remaining profile becomes the current one
                    taskDetail.setCurrentProfile(taskDetail.getProfiles().findProfiles().get(0).getPath().getFileName().toString());
                    return RESPONSE_OK;
                }
            }
            return RESPONSE_ERROR + ":Unable To Delete";
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage());
            return RESPONSE_ERROR + ":Unable To Delete" + profileFile + ":" + ex.getMessage();
        }
    }

    public String renameProfile(Request request, Response response) {
        MainWindow.logger.severe("renameProfile:" + request.body());
        Path profileFile = null;

        try {

            //Body holds profile path and new name separated by PROFILES_SEPARATOR
            String bodyText = request.body();
            // If the body has no separator, indexOf returns -1 and substring(0, -1) throws, which
            // yields an error reply. Example: a path, the separator, then "Rock" gives newName
            // "Rock".
            profileFile = Paths.get(bodyText.substring(0, bodyText.indexOf(PROFILES_SEPARATOR)));
            Profile currProfile = new Profile(profileFile);
            String newName = bodyText.substring(bodyText.indexOf(PROFILES_SEPARATOR) + 1);

            MainWindow.logger.severe("currentSelectedProfileToRename:" + profileFile.getFileName().toString() + ":" + currProfile);

            //Check Not Default Profile
            if (currProfile.isDefault()) {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_PROFILE_CANNOT_RENAME_DEFAULT.getMsg();
            } else {
                AbstractTaskDetail taskDetail = TaskDetailMapping.getTaskDetailFromReferrer(request);

                // With no task for the referrer, the loop is skipped and the generic rename error
                // is returned.
                if (taskDetail != null) {
                    Vector<Profile> profiles = taskDetail.getProfiles().findProfiles();
                    for (Profile profile : profiles) {
                        MainWindow.logger.severe(currProfile.getPath() + ":" + profile.getPath());

                        if (currProfile.equals(profile)) {
                            // The display name is set on the matched profile object before
                            // renameProfile is called on that same object.
                            currProfile.setDisplayName(newName);
                            currProfile.renameProfile();
                            return RESPONSE_OK;
                        }
                    }
                }
            }
            return RESPONSE_ERROR + ":Unable To Rename Profile";
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }

    }

    public String cloneProfile(Request request, Response response) {
        MainWindow.logger.severe("cloneProfile:" + request.body());
        Path profileFile = null;

        AbstractTaskDetail taskDetail = TaskDetailMapping.getTaskDetailFromReferrer(request);


        try {
            if (taskDetail != null) {

                //Body holds profile path and new name separated by PROFILES_SEPARATOR
                String bodyText = request.body();
                profileFile = Paths.get(bodyText.substring(0, bodyText.indexOf(PROFILES_SEPARATOR)));
                String newName = bodyText.substring(bodyText.indexOf(PROFILES_SEPARATOR) + 1);

                //Any existing profiles with this name
                Vector<Profile> profiles = taskDetail.getProfiles().findProfiles();
                // A new name equal to any existing display name is refused. The comparison uses
                // String.equals, so it is case-sensitive.
                for (Profile profile : profiles) {
                    if (newName.equals(profile.getDisplayName())) {
                        return RESPONSE_ERROR + ":" + InfoMessage.MSG_PROFILE_DUPLICATE_NAME.getMsg() + newName;
                    }
                }

                //Only clone if it matches one of the known profiles
                if (!isKnownProfile(taskDetail, new Profile(profileFile))) {
                    return RESPONSE_ERROR + ":Unable To Clone " + request.body();
                }

                // The copy is written to a fresh path from createNewProfilePath, and only the copy
                // gets the new display name.
                Path newProfilePath = taskDetail.getProfiles().createNewProfilePath();

                Files.copy(profileFile, newProfilePath);
                Profile newProfile = new Profile(newProfilePath);
                newProfile.setDisplayName(newName);
                newProfile.renameProfile();

                Profile currentProfile = new Profile(profileFile);

                // If cloning the default profile, switch to the new profile and clear its default flag
                if (currentProfile.isDefault()) {
                    // The copied file carries the source's default flag. So after switching to the
                    // copy, that flag is cleared and saved.
                    UserPreferences.switchProfiles(newProfile);

                    UserPreferences.getInstance().setDefault(false);
                    UserPreferences.getInstance().saveSettingsAndIgnoreException();
                }

                // Set Current Profile to be cloned
                taskDetail.setCurrentProfile(newProfilePath.getFileName().toString());

                //Switch over to use the new profile
                UserPreferences.switchProfiles(newProfile);

                MainWindow.logger.severe("cloneProfileCreated");
                // The reply carries the new profile's path after "ok:".
                return RESPONSE_OK + ":" + newProfilePath;
            }
            return RESPONSE_ERROR + ":Cannot find matching task";
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage());
            return RESPONSE_ERROR + ":Unable To Clone " + request.body() + ":" + ex.getMessage();
        }
    }

    /**
     * Matches by Profile.equals against the task's current list. A null task or candidate gives
     * false instead of an exception.
     */
    private static boolean isKnownProfile(AbstractTaskDetail taskDetail, Profile candidate) throws Exception {
        if (taskDetail == null || candidate == null) {
            return false;
        }
        for (Profile profile : taskDetail.getProfiles().findProfiles()) {
            if (candidate.equals(profile)) {
                return true;
            }
        }
        return false;
    }
}
