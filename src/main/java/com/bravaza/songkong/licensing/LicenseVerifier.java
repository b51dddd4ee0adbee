/*
 * Validates the stored license either locally, by checking a DSA signature over the key's first
 * two characters plus the email against an embedded public key, or online, by sending machine and
 * license details to the license server and comparing a count in its reply. A successful online
 * check sets the shared isHaveIt flag, so later checks in the session skip the network, and
 * exitSongKong only reports to the server when that flag is set; resetHaveIt clears it. Failed
 * online checks set SongKong's unable-to-check and inconclusive flags, which LicenseType reads to
 * treat the license as Lite. The create methods get a fresh lite license from the server or fall
 * back to fixed local keys, storing the email and both key halves through LicensePreferences.
 */
package com.bravaza.songkong.licensing;

import com.google.common.base.Strings;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.LicensePreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.InstallLicenseDialog;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Platform;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.UUID;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Hex;

/**
 *
 * Verifies License is valid, either locally or by querying server
 *
 */
public class LicenseVerifier
{
    //Server reply when there is no creation date
    public static final String NOCREATIONDATE       = "NOCREATIONDATE";
    //Server reply when there is no expiry date
    public static final String NOEXPIRYDATE         = "NOEXPIRYDATE";
    //Device License for N1
    public static final String N1                   = "N1";
    /**
     * Device tag sent for the N1New configuration, while N1 is sent for N1Old.
     */
    public static final String N10                  = "N10";
    //Device License for Sonic Transporter
    public static final String SONIC                = "SONIC";

    //Emails used for when creating local licenses
    public static final String LOCAL_MELCOLITE       = "local@devicelite.example";
    public static final String LOCAL_LITE            = "local@applite.example";
    /**
     * convertLicenseFromLocal compares the stored email against these three to detect a local
     * license; only the first two are written by createLocalLiteLicense.
     */
    public static final String LOCAL_TRIAL           = "trial@apptrial.example";

    //40 seconds
    public static final int TIMEOUT         = 40000;

    /**
     * Volatile session flag, set only after a successful online check. checkLicenseOnline reads it
     * to skip the network, and exitSongKong reads it to decide whether to report.
     */
    private static volatile boolean isHaveIt = false;

    public static void resetHaveIt()
    {
        isHaveIt = false;
    }

    /**
     * Expects the hex form of an X.509-encoded DSA public key; bad hex or a bad key spec throws,
     * and the caller turns that into a false result.
     */
    private static PublicKey reinflatePublicKey(String keyAsHexString) throws Exception
    {
        byte[] keyBytes     = Hex.decodeHex(keyAsHexString.toCharArray());
        X509EncodedKeySpec pubKeySpec       = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory               = KeyFactory.getInstance("DSA");
        PublicKey publicKey                 = keyFactory.generatePublic(pubKeySpec);
        return publicKey;
    }

    /**
     * With alwaysShowDialog false, the install dialog opens only when the stored email and keys
     * fail local verification.
     */
    public static void checkLicenseLocally(boolean alwaysShowDialog) throws Exception
    {
        //Always show dialog
        if(alwaysShowDialog)
        {
            JDialog dialog = new InstallLicenseDialog(false);
            dialog.pack();
            dialog.setVisible(true);
        }
        else
        {
            boolean result = checkLicenseLocally(LicensePreferences.getInstance().getLicenseEmail(), LicensePreferences.getInstance().getLicenseKey1(), LicensePreferences.getInstance().getLicenseKey2());
            if (result == false)
            {
                JDialog dialog = new InstallLicenseDialog(false);
                dialog.pack();
                dialog.setVisible(true);
            }
        }
    }

    public static boolean checkLicenseLocally(String emailAddress, String guid1, String guid2)throws Exception
    {
        // Keys are joined in the order key1 + key2, the same order the server reply is split into
        // by the create methods.
        String key = guid1 + guid2;
        return checkLicenseLocally(emailAddress,key);
    }
    /**
     * Check License locally
     *
     * @throws Exception
     */
    private static boolean checkLicenseLocally(String emailAddress, String license) throws Exception
    {
        try
        {
            // Quick rejection of a malformed email; a null email throws here and also ends as
            // false through the catch below.
            if(!emailAddress.contains("@"))
            {
                return false;
            }

            // The signed message is the license's first two characters followed by the email, and
            // everything after those two characters is the hex signature. For example, with email
            // "x@y" and license "ab" + signature, the verified message is "abx@y".
            String message = license.substring(0,2) + emailAddress;
            String PUBLIC_KEY="308201b83082012c06072a8648ce3804013082011f02818100fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c70215009760508f15230bccb292b982a2eb840bf0581cf502818100f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a0381850002818100f8ea778d6a62121960042ebdcf9d6aa31d0a430a78bfa1596d2fe719f78fbcd96de0531369bc59dac4766662b44ef1f9a1500ee0440b78b39823f0cfff4027b3c1288cc8b6d7815da757b7c7232b3c4114ab25054bbc3dbc6442cf315541a5cf7a6dfc555632221840670918bbcb8cd6afe47aace7366a1ad875c3dfb4347258";
            PublicKey publicKey = reinflatePublicKey(PUBLIC_KEY);

            Signature dsa = Signature.getInstance("SHA1withDSA");
            dsa.initVerify(publicKey);
            dsa.update(message.getBytes());
            boolean result = dsa.verify(Hex.decodeHex(license.substring(2).toCharArray()));
            return result;
        }
        catch(Exception e)
        {
           // Any failure, such as a short license, bad hex or a malformed signature, yields false
           // instead of propagating despite the throws clause.
           return false;
        }
    }

    /**
     * Returns the hex hardware address of the first interface, in enumeration order, that has an
     * address, at least one IP address and multicast support and is not loopback; an empty string
     * if none qualifies or enumeration fails.
     */
    public static String getMacAddress()
    {
        String macAddress = "";
        try
        {
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements())
            {
                NetworkInterface ni = e.nextElement();
                if (ni != null && ni.getHardwareAddress()!=null && ni.getInetAddresses().hasMoreElements() && ni.supportsMulticast() && !ni.isLoopback())
                {
                    macAddress = Hex.encodeHexString(ni.getHardwareAddress());
                    break;
                }
            }
        }
        catch (Exception ignore) {}
        return macAddress;
    }

    /**
     * Each request URL is QUERY_SERVER plus one of the action paths below plus colon-separated
     * parameters.
     */
    public static final String QUERY_SERVER = "https://www.licenseserver.example/";

    private static final String QUERY_STRING = "songkong/action?check=";
    private static final String TRIAL        = "songkong/action?trial=";
    private static final String CREATE_LICENSE_LITE        = "songkong/action?createlicenselite=";
    private static final String QUERY_EXIT_STRING = "songkong/action?exit=";

    /**
     * The dialog path needs SongKong.mainWindow to exist; otherwise messages go to standard error.
     */
    private static void displayLicenseError(String message, boolean displayDialogs)
    {
        if(displayDialogs)
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, message);
        }
        else
        {
            System.err.println(message);
        }
    }

    /**
     * Check License Online
     *
     */
    public static boolean checkLicenseOnline(boolean displayDialogs)
    {
        //Reset flag
        SongKong.setUnableToCheckLicense(false);

        //Only needs to check once per session
        if(isHaveIt)
        {
            // Cached success returns without any request; the unable-to-check flag was already
            // cleared above, so an earlier failure in the session no longer marks the license as
            // Lite.
            return true;
        }

        try
        {
            // Field order is mac:platform ordinal:email:key1:key2:1207:initId, optionally followed
            // by a device tag; only the email is URL-encoded.
            String parameters =getMacAddress();
            parameters+=":"+ Platform.getPlatformLicenseType().ordinal();
            parameters+=":"+ URLEncoder.encode(LicensePreferences.getInstance().getLicenseEmail(), StandardCharsets.UTF_8.name());
            parameters+=":" + LicensePreferences.getInstance().getLicenseKey1();
            parameters+=":" + LicensePreferences.getInstance().getLicenseKey2();
            parameters+=":1207";
            parameters+=":"+ GeneralPreferences.getInstance().getValue("initId");
            // The device tag is appended only for these three configurations and omitted
            // otherwise.
            if(SongKong.songKong.config.isN1Old())
            {
                parameters+=":"+N1;
            }
            else if(SongKong.songKong.config.isN1New())
            {
                parameters+=":"+N10;
            }
            else if(SongKong.songKong.config.isSonicTransporter())
            {
                parameters+=":"+SONIC;
            }

            boolean result = false;
            URL url = new URL(QUERY_SERVER + QUERY_STRING + parameters);
            MainWindow.userInfoLogger.severe("VerifyingLicense:" + new Date());
            HttpURLConnection     uc             = (HttpURLConnection) url.openConnection();
            uc.setConnectTimeout(TIMEOUT);
            uc.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request, bounded by the 40-second connect and read
            // timeouts set above.
            int responseCode = uc.getResponseCode();
            if(responseCode==HttpURLConnection.HTTP_OK)
            {
                BufferedReader in   = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                // The first reply line is "ok" plus a number on success, or a failure code
                // otherwise.
                String         results = in.readLine();
                MainWindow.userInfoLogger.severe("ReadLicense:" + new Date());
                //OK
                if(results.startsWith("ok"))
                {
                    result = verifyResult(results,LicensePreferences.getInstance().getLicenseKey1() + LicensePreferences.getInstance().getLicenseKey2());
                    if(result)
                    {
                        //Read New Creation Date
                        String date = in.readLine();
                        // The second and third lines carry the creation and expiry dates or their
                        // sentinels, and the MainWindow values are only replaced when a real date
                        // arrives. A missing line gives null, which throws here and ends in the
                        // generic catch.
                        if(!date.equals(NOCREATIONDATE))
                        {
                            MainWindow.licenseCreationDate = date;
                        }

                        //Read Expiry Date
                        date = in.readLine();
                        if(!date.equals(NOEXPIRYDATE))
                        {
                            MainWindow.licenseExpiryDate = date;
                        }
                    }
                    else
                    {
                        // On a count mismatch the error is reported and the check is flagged as
                        // failed, so LicenseType treats the license as Lite.
                        displayLicenseError(InfoMessage.MSG_LICENSE_VERIFY_CODE.getMsg() + result, displayDialogs);
                        SongKong.setUnableToCheckLicense(true);
                        if(!displayDialogs)
                        {
                            return false;
                        }
                    }
                }
                //Error Occurred different types
                else
                {
                    String msg;
                    try
                    {
                        // A numeric reply indexes LicenseFailure.values() for its message, while
                        // non-numeric text is shown raw after the verify-code prefix. Unlike the
                        // other failure paths, this one sets neither the unable-to-check nor the
                        // inconclusive flag.
                        msg = LicenseFailure.values()[Integer.valueOf(results)].getMsg().getMsg();
                    }
                    catch(NumberFormatException nfe)
                    {
                        msg = InfoMessage.MSG_LICENSE_VERIFY_CODE.getMsg() + results;
                    }
                    displayLicenseError(msg, displayDialogs);
                    if(!displayDialogs)
                    {
                        return false;
                    }
                }
            }
            else
            {
                // 5xx codes report a server problem, and any other non-200 code is reported with
                // its number; both mark the check inconclusive.
                if (responseCode >= HttpURLConnection.HTTP_INTERNAL_ERROR)
                {
                    displayLicenseError(InfoMessage.MSG_SERVER_CURRENT_PROBLEM.getMsg(), displayDialogs);
                    SongKong.setUnableToCheckLicense(true);
                    SongKong.setLicenseCheckInconclusive(true);
                    if(!displayDialogs)
                    {
                        return false;
                    }
                }
                else
                {
                    displayLicenseError(String.format(InfoMessage.MSG_SERVER_UNEXPECTED_RESPONSE.getMsg(), responseCode), displayDialogs);
                    SongKong.setUnableToCheckLicense(true);
                    SongKong.setLicenseCheckInconclusive(true);
                    if(!displayDialogs)
                    {
                        return false;
                    }
                }
            }

            if (result == true)
            {
                // Only a verified reply caches success for the session.
                isHaveIt = true;
            }
            return result;
        }
        //Can't reach server, either firewall or no internet
        catch (UnknownHostException | SocketTimeoutException ex)
        {
            // The server could not be resolved or did not answer in time, so a public connectivity
            // probe decides whether to blame missing internet or a firewall.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);

            //Works if some other site works
            if (!hasInternetAccess())
            {
                displayLicenseError(InfoMessage.MSG_SERVER_NO_INTERNET.getMsg(), displayDialogs);
            }
            else
            {
                displayLicenseError(InfoMessage.MSG_SERVER_FIREWALL.getMsg(), displayDialogs);
            }
            SongKong.setUnableToCheckLicense(true);
            SongKong.setLicenseCheckInconclusive(true);
            return false;
        }
        //We dont know what is occurring
        catch (Exception ex)
        {
            // Covers every other failure, including reply parsing errors and a null first line.
            MainWindow.logger.log(Level.WARNING,ex.getMessage(),ex);
            displayLicenseError(InfoMessage.MSG_SERVER_CURRENTLY_UNAVAILABLE.getMsg(), displayDialogs);
            SongKong.setUnableToCheckLicense(true);
            SongKong.setLicenseCheckInconclusive(true);
            return false;
        }


    }

    /**
     * Any 2xx or 3xx counts as access; redirects are not followed, so a redirecting network still
     * counts. Both timeouts are 5 seconds.
     */
    private static boolean hasInternetAccess()
    {
        try
        {
            URL url = new URL("https://www.google.com/generate_204");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setInstanceFollowRedirects(false);
            int responseCode = connection.getResponseCode();
            return responseCode >= 200 && responseCode < 400;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * The reply must be "ok" followed by 50 plus the number of lowercase 'a' characters in key1 +
     * key2. For example, a license containing three 'a's needs the reply "ok53"; uppercase 'A' is
     * not counted.
     */
    private static boolean verifyResult(String results,String license)
    {
        int count =50;
        for(int i=0;i<license.length();i++)
        {
            if (license.charAt(i)=='a')
            {
                count++;
            }
        }
        return (String.valueOf(count).equals(results.substring(2)));
    }

    private static void releaseIt()
    {
    }


    /**
     * Without a verified session this sends nothing and returns true; otherwise it reports
     * mac:key1:key2:saved count, with null keys sent as empty.
     */
    public static boolean exitSongKong()
    {
        if(isHaveIt==false)
        {
            return true;
        }
        try
        {
            String parameters =getMacAddress();
            parameters+=":"+ Strings.nullToEmpty(LicensePreferences.getInstance().getLicenseKey1());
            parameters+=":"+ Strings.nullToEmpty(LicensePreferences.getInstance().getLicenseKey2());
            // Sends the current value of the total-saved counter.
            parameters+=":"+ String.valueOf(Counters.getTotalSaved().get());
            boolean result = false;
            URL url = new URL(QUERY_SERVER + QUERY_EXIT_STRING + parameters);
            HttpURLConnection     uc             = (HttpURLConnection) url.openConnection();
            int responseCode = uc.getResponseCode();
            if(responseCode==HttpURLConnection.HTTP_OK)
            {
                BufferedReader in   = new BufferedReader(new InputStreamReader(uc.getInputStream()));
            }
            return result;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Writes a fixed email and key pair chosen by the configuration, then persists them; returns
     * false only if the preferences calls throw.
     */
    public static boolean createLocalLiteLicense()
    {
        try
        {
            if (SongKong.songKong.config.isN1New())
            {
                LicensePreferences.getInstance().setLicenseEmail(LicenseVerifier.LOCAL_MELCOLITE);
                LicensePreferences.getInstance().setLicenseKey1("3081a619f9762e34a2a88599d7319d6f2cde9211e9c12bb");
                LicensePreferences.getInstance().setLicenseKey2("25c702092faee90ca2184d532dbad6be262b4b752e70f95");
                LicensePreferences.getInstance().saveSettings();
            }
            else
            {
                LicensePreferences.getInstance().setLicenseEmail(LicenseVerifier.LOCAL_LITE);
                LicensePreferences.getInstance().setLicenseKey1("30b1a0cf181a09b2b1573113fb5dba3ce001ef8d7009f290");
                LicensePreferences.getInstance().setLicenseKey2("13786e0dbc607de93a18a9fe578e653ec7033a6fd3546434");
                LicensePreferences.getInstance().saveSettings();
            }
            return true;
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            return false;
        }
    }

    public static boolean createLiteLicense()
    {
        try
        {
            //Create a RandomEmail
            String email;
            if (SongKong.songKong.config.isN1New())
            {
                // The random 8-character local part from a UUID gives each trial a distinct email;
                // the domain follows the configuration.
                email = UUID.randomUUID().toString().substring(0, 8) + "@devicelite.example";
            }
            else
            {
                email = UUID.randomUUID().toString().substring(0, 8) + "@applite.example";
            }
            // Trial request parameters are email:mac:1207.
            String parameters =email +":"+getMacAddress()+":1207";
            boolean result = false;
            URL     url    = new URL(QUERY_SERVER + TRIAL + parameters);
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            int               responseCode = uc.getResponseCode();
            // Any non-200 response, like every exception below, falls back to the fixed local
            // keys, so the result reflects only whether some license was stored.
            if(responseCode!=HttpURLConnection.HTTP_OK)
            {
                //If we cant create online then create local trial
                result = createLocalLiteLicense();
                return result;
            }
            else
            {
                BufferedReader in      = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                String         results = in.readLine();
                // The reply is split at character 47: the first 47 characters become key1 and the
                // rest key2. A shorter reply throws and lands in the local fallback.
                String         guid1=results.substring(0,47);
                String         guid2=results.substring(47);
                //TODO should check this result was valid

                LicensePreferences.getInstance().setLicenseEmail(email);
                LicensePreferences.getInstance().setLicenseKey1(guid1);
                LicensePreferences.getInstance().setLicenseKey2(guid2);
                LicensePreferences.getInstance().saveSettings();
                return true;
            }
        }
        //Can't reach server, create default trial license
        catch (ConnectException ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            boolean result = createLocalLiteLicense();
            return result;
        }
        catch (UnknownHostException ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            boolean result = createLocalLiteLicense();
            return result;
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            boolean result = createLocalLiteLicense();
            return result;
        }
    }


    /**
     * Acts only when the stored email is one of the three local sentinels, then requests a server
     * trial license in the same way as createLiteLicense. A non-200 response or any exception
     * leaves the local license in place, with exceptions only logged.
     */
    public static void convertLicenseFromLocal()
    {
        //If currently on a local license
        if(
                LicensePreferences.getInstance().getLicenseEmail().equals(LOCAL_LITE)||    //Local Lite
                LicensePreferences.getInstance().getLicenseEmail().equals(LOCAL_MELCOLITE)||    //Local Melco Lite
                LicensePreferences.getInstance().getLicenseEmail().equals(LOCAL_TRIAL)          //Local trial
        )
        {
            try
            {
                String email;
                if(SongKong.songKong.config.isN1New())
                {
                    email =UUID.randomUUID().toString().substring(0,8)+"@devicelite.example";
                }
                else
                {
                    email =UUID.randomUUID().toString().substring(0,8)+"@applite.example";
                }
                String parameters =email +":"+getMacAddress()+":1207";
                URL     url    = new URL(QUERY_SERVER + TRIAL + parameters);
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                int               responseCode = uc.getResponseCode();
                if(responseCode==HttpURLConnection.HTTP_OK)
                {
                    BufferedReader in      = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                    String         results = in.readLine();
                    String         guid1=results.substring(0,47);
                    String         guid2=results.substring(47);
                    //TODO should check this result was valid

                    LicensePreferences.getInstance().setLicenseEmail(email);
                    LicensePreferences.getInstance().setLicenseKey1(guid1);
                    LicensePreferences.getInstance().setLicenseKey2(guid2);
                    LicensePreferences.getInstance().saveSettings();
                    // The new server-issued license replaces the local one, so the unable-to-check
                    // flag is cleared and LicenseType stops treating the license as Lite because
                    // of it.
                    SongKong.setUnableToCheckLicense(false);
                }
            }
            catch(Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            }
        }
    }


    /**
     * The email is appended to the URL as given. Success means only a 200 response; the body is
     * not read.
     */
    public static boolean createMelcoLiteLicense(String email)
    {
        try
        {
            URL     url    = new URL(QUERY_SERVER + CREATE_LICENSE_LITE + email);
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            int               responseCode = uc.getResponseCode();
            if(responseCode==HttpURLConnection.HTTP_OK)
            {
                return true;
            }
            else
            {
                MainWindow.logger.log(Level.SEVERE,"ResponseCode:"+responseCode);
                return false;
            }
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            return false;
        }
    }

}
