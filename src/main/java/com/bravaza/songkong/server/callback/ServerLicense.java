/*
 * Handles the license routes of the embedded web server. It shows the license form, saves license
 * details posted from that form, and serves plain-text endpoints that accept license details,
 * request a lite license by email and report startup. Both saving paths run in the same order: a
 * local signature check, then refusal of key types not allowed in the current configuration, then
 * storing the email and keys in the shared LicensePreferences instance, and only after that the
 * online check, which takes no key arguments. Form routes answer with an HTML page or a redirect.
 * The plain-text routes answer with RESPONSE_OK or RESPONSE_ERROR, usually followed by ':' and a
 * message.
 */
package com.bravaza.songkong.server.callback;

import com.google.common.base.Strings;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.LicenseFailure;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.licensing.LicenseVerifier;
import com.bravaza.songkong.preferences.LicensePreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.server.page.UpdateLicensePage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

public class ServerLicense  {
    //Responses
    public static final String RESPONSE_OK = "ok";
    /**
     * These two strings start every plain-text reply from processMelco, processGetMelcoLicense and
     * logMelco; when a message follows, it comes after a ':' separator.
     */
    public static final String RESPONSE_ERROR = "error";


    public ServerLicense() {
    }

    /**
     * Show current status
     */
    public String processRoute(Request request, Response response) {
        // Passes an empty error, so showPage may put the version-update message or the
        // missing-email error in its place.
        return showPage(request, response, "");
    }

    /**
     * Process the form results
     */
    public String process(Request req, Response response) {
        // The outer catch handles any failure outside the inner verification block, for example
        // while reading the form fields, by showing the status page with the exception message as
        // its error.
        try {
            String warning = null;
            // The buttons are told apart by which parameter is present, checked in the order
            // cancel, buy, save. If none of them is present, control falls through to the empty
            // reply at the end.
            if (req.queryParams("cancel") != null) {
                response.redirect("/index.html");
                return "";
            } else if (req.queryParams("buy") != null) {
                response.redirect("https://www.vendor.example/app/buy.jsp");
                return "";
            } else if (req.queryParams("save") != null) {

                LicensePreferences lp = LicensePreferences.getInstance();
                // Values are trimmed before the emptiness check, so a field holding only
                // whitespace counts as missing.
                String email = UserInput.getTextValue(req, UserOption.LICENSE_EMAIL).trim();
                String guid1 = UserInput.getTextValue(req, UserOption.LICENSE_GUID1).trim();
                String guid2 = UserInput.getTextValue(req, UserOption.LICENSE_GUID2).trim();

                // Any blank field shows the form again with the typed values kept.
                if ( (email.isEmpty()) || (guid1.isEmpty()) || (guid2.isEmpty()) ) {
                    return new UpdateLicensePage().createPage(InfoMessage.MSG_LICENSE_FIELD_MISSING.getMsg(), null, warning,email,guid1,guid2);
                }

                try {
                    //Check Valid, should just be signature check
                    if (LicenseVerifier.checkLicenseLocally(email, guid1, guid2)) {
                        // The first character of the first key is the ordinal of a LicenseType.
                        // For example, a key starting with '0' maps to LicenseType.values()[0]. A
                        // beta-type key is refused here even though its signature passed.
                        if (guid1.length() > 0) {
                            String type = guid1.substring(0, 1);
                            if (type.equals(String.valueOf(LicenseType.BETA.ordinal()))) {
                                return new UpdateLicensePage().createPage(LicenseFailure.BETA_EXPIRED.getMsg().getMsg(), null, warning,email,guid1,guid2);
                            }
                        }

                        //Known to be a valid licence, only reason we would fail is if N1 to full, we should detect this here and give
                        //N1 premium message instead of just partial
                        if (SongKong.songKong.config.isN1()) {
                            // Integer.valueOf throws on a non-digit character, and the array index
                            // throws past the last ordinal. Either exception lands in the inner
                            // catch and shows the invalid-license page.
                            LicenseType lt = LicenseType.values()[Integer.valueOf(guid1.substring(0, 1))];
                            if (lt.equals(LicenseType.FULL)) {
                                return new UpdateLicensePage().createPage(InfoMessage.MSG_N1_PREMIUM_LICENSE_REQUIRED_ON_DELA.getMsg(), null, warning,email,guid1,guid2);
                            }
                        }

                        //Must be full licence if was already
                        //Either an upgrade (where we skip straight to index page) or an update
                        boolean isAlreadyFullLicense = !LicenseType.isLite();



                        // isAlreadyFullLicense is read above, before these writes, so it records
                        // the license state from before this save. The keys are stored before the
                        // online check. If that check fails, nothing here restores the earlier
                        // values.
                        lp.setLicenseEmail(email);
                        lp.setLicenseKey1(guid1);
                        lp.setLicenseKey2(guid2);
                        lp.saveSettingsAndIgnoreException();

                        //Check Valid online
                        boolean result = LicenseVerifier.checkLicenseOnline(false);
                        // A failed online check is split by SongKong.isUnableToCheckLicense into a
                        // could-not-check message or an invalid-license message.
                        if (result == false) {
                            if (SongKong.isUnableToCheckLicense()) {
                                return new UpdateLicensePage().createPage(InfoMessage.MSG_REMOTE_UNABLE_TO_CHECK_LICENSE.getMsg(),null, warning, email, guid1, guid2);
                            } else {
                                return new UpdateLicensePage().createPage(InfoMessage.MSG_LICENSE_INVALID.getMsg(),null, warning, email, guid1, guid2);
                            }
                        } else {

                            //Provided Not N1 show message and return to index
                            if (LicenseType.isLite() || SongKong.songKong.config.isN1New() || isAlreadyFullLicense == true) {
                                // An existing full license, a lite license or the isN1New
                                // configuration rebuilds the start page without a notice.
                                // Otherwise the page is rebuilt with the license-installed
                                // message.
                                StartPage.recreateIndexPage();
                                response.redirect("/index.html");
                            } else {
                                StartPage.recreateIndexPage(null,null,null,InfoMessage.MSG_LICENSE_INSTALLED_UNPREVIEW.getMsg());
                                response.redirect("/index.html");
                            }

                        }
                    }
                    return new UpdateLicensePage().createPage(InfoMessage.MSG_LICENSE_INVALID.getMsg(), null, warning,email,guid1,guid2);

                } catch (Exception ex) {
                    // Any exception during verification or storing is logged and reported as an
                    // invalid license, keeping the typed values in the form.
                    MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                    return new UpdateLicensePage().createPage(InfoMessage.MSG_LICENSE_INVALID.getMsg(),null, warning,email,guid1,guid2);
                }
            }
        } catch (Exception e) {
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable to recreate license page:" + e.getMessage());
            return showPage(req, response, e.getMessage());
        }

        // Reached only when no recognised button parameter was sent.
        return "";
    }

    /**
     * Adds at most one extra notice, in this precedence. A reverted license sets an error, but
     * only when the caller passed none. Otherwise, on the isN1New configuration, a missing stored
     * email sets an error that replaces the one passed in. Otherwise, a LicenseType.isMelcoLite
     * license adds a warning and keeps the passed error.
     */
    public String showPage(Request request, Response response, String error)
    {
        //Prepare Extra information on License
        String warning = null;
        if (Strings.isNullOrEmpty(error) && LicenseType.isLicenseReverted())
        {
            error = InfoMessage.MSG_LICENSE_VERSION_UPDATES_NEEDED.getMsg();
        }
        else if (SongKong.songKong.config.isN1New() && Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseEmail()))
        {
            error = InfoMessage.MSG_NO_LICENSE_GET_MELCO_LITE_LICENSE.getMsg();
        }
        else if (LicenseType.isMelcoLite())
        {
            warning = InfoMessage.MSG_MELCO_LICENSE_LITE_GET_MELCO.getMsg();
        }

        return new UpdateLicensePage().createPage(error, null, warning,null);
    }

    /**
     * Called with a POST when running on Melco to enter licence details, the body holds
     * email, first key and second key separated by ':'
     */
    public String processMelco(Request req, Response response) {
        try
        {
            //Split by :
            String licenseDetails = req.body();
            String[] results = licenseDetails.split(":");

            if (results.length < 3) {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_LICENSE_FIELD_MISSING.getMsg();
            }

            //Get values and trim;
            String email = results[0].trim();
            String guid1 = results[1].trim();
            String guid2 = results[2].trim();
            if ((email.length() == 0) || (guid1.length() == 0) || (guid2.length() == 0)) {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_LICENSE_FIELD_MISSING.getMsg();
            }

            //Old style lite licences are not supported here
            if (email.contains("@songkongmelcolite.com") || email.contains("@songkonglite.com") || email.contains("@trial.com"))
            {
                // Emails on these old lite-style domains are refused before any signature check.
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_LITE_LICENSE_OLD_STYLE_ERROR.getMsg();
            }

            //Check Valid, should just be signature check
            if (LicenseVerifier.checkLicenseLocally(email, guid1, guid2)) {

                //Full licence is not accepted on Melco
                LicenseType lt = LicenseType.values()[Integer.valueOf(guid1.substring(0, 1))];
                // The type comes from the first key character, as in process. A FULL key is
                // refused here whatever the configuration.
                if (lt.equals(LicenseType.FULL))
                {
                    return RESPONSE_ERROR + ":" + InfoMessage.MSG_N1_PREMIUM_LICENSE_REQUIRED_ON_DELA.getMsg();
                }

                // Only these four types are stored and checked online. Any other type with a valid
                // signature gets a bare RESPONSE_OK and nothing is saved.
                if ((lt.equals(LicenseType.LITE)) || (lt.equals(LicenseType.MELCO)) ||
                        (lt.equals(LicenseType.PREMIUM)) || (lt.equals(LicenseType.PRO)) )
                {
                    LicensePreferences lp = LicensePreferences.getInstance();

                    lp.setLicenseEmail(email);
                    lp.setLicenseKey1(guid1);
                    lp.setLicenseKey2(guid2);
                    lp.saveSettingsAndIgnoreException();

                    //Check Valid online
                    boolean result = LicenseVerifier.checkLicenseOnline(false);
                    if (result == false) {
                        if (SongKong.isUnableToCheckLicense()) {
                            return RESPONSE_ERROR + ":" + InfoMessage.MSG_REMOTE_UNABLE_TO_CHECK_LICENSE.getMsg();
                        } else {
                            return RESPONSE_ERROR + ":" + InfoMessage.MSG_LICENSE_INVALID.getMsg();
                        }
                    } else {
                        return RESPONSE_OK + ":" + InfoMessage.MSG_MELCO_LICENSE_INSTALLED_CORRECTLY.getMsg();
                    }
                }
                return RESPONSE_OK;
            } else {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_LICENSE_INVALID.getMsg();
            }

        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }
    }


    /**
     * Called from Melco to obtain a Melco Licence
     *
     */
    public String processGetMelcoLicense(Request req, Response response){

        // The whole request body is taken as the email. The only format check is that it contains
        // '@'.
        String email = req.body();

        if (Strings.isNullOrEmpty(email)) {
            return RESPONSE_ERROR + ":" + InfoMessage.MSG_MELCO_NO_EMAIL.getMsg();
        }
        else if (!email.contains("@"))
        {
            return RESPONSE_ERROR + ":" + String.format(InfoMessage.MSG_MELCO_INVALID_EMAIL.getMsg(), email);
        }

        // On success the reply quotes the email back inside the formatted message.
        boolean result = LicenseVerifier.createMelcoLiteLicense(email);
        if (result == false) {
            return RESPONSE_ERROR + ":" + InfoMessage.MSG_MELCO_LICENSE_REQUEST_FAILED.getMsg();
           }
        else
        {
            return RESPONSE_OK +":"+String.format(InfoMessage.MSG_MELCO_LICENSE_BEEN_SENT_INFO.getMsg(),email);
        }
    }

    /**
     * Called when running on Melco to report it is starting
     *
     */
    public String logMelco(Request req, Response response){

        try {
            // The MAC address from LicenseVerifier is appended to the query string as returned,
            // without URL encoding.
            URL url = new URL("https://www.vendor.example/app/action?melcolog=" + LicenseVerifier.getMacAddress());
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            // disconnect sits in finally, so the connection is released even if reading the
            // response code throws.
            try {
                int responseCode = uc.getResponseCode();
                System.out.println("RESPONSE CODE:" + responseCode);
            } finally {
                uc.disconnect();
            }
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        // Always answers RESPONSE_OK. Network failures are only logged.
        return RESPONSE_OK;
    }
}
