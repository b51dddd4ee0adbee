/*
 * Asks a remote update server whether a newer build exists and reports the answer two ways: as
 * modal Swing dialogs through isNewVersion, or as j2html alert tags for the web interface through
 * checkNewVersionForRemote and checkForUpdatesForRemote. Both paths build the same query URL from
 * the fixed current build and a platform package name. They read one colon-separated response line
 * and compare its build number with the current one. If a license expiry date is stored, they
 * compare it with the new release date to decide whether to also offer buying version updates.
 * Links come from fixed URLs, the language preference or the response's optional fourth field.
 */
package com.bravaza.songkong.licensing;

import com.google.common.base.Strings;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.License;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.LaunchBrowser;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songkong.util.SpecialPlatform;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.awt.FlowLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import static j2html.TagCreator.*;

public class CheckVersion
{
    /**
     * Url to server to query if a new version is available
     */
    private static final String QUERY_SERVER = "https://updates.example/";

    /**
     * The version check action endpoint.
     */
    private static final String QUERY_STRING = "songkong/action?version=";

    /**
     * Page for buying version updates
     */
    private static final String BUY_UPDATES = "https://www.updates.example/songkong/buy_updates.jsp";

    /**
     * The English SongKong download page.
     */
    public static final String DOWNLOAD_URL = "https://www.updates.example/songkong/en/download.jsp";
    /**
     * Parses MainWindow.licenseExpiryDate as a full date-time, so a stored value without the time
     * part throws; the callers' catch blocks handle that.
     */
    public static DateTimeFormatter parseDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Parses the release date in the third response field, day first, then month, then four-digit
     * year.
     */
    public static DateTimeFormatter serverDateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Formats the expiry and release dates for messages; MMM gives the abbreviated month name in
     * the default locale.
     */
    private static DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern("dd/MMM/yyyy");

    /**
     * Create URL to use for checking version
     *
     * @return
     * @throws MalformedURLException
     */
    public static URL createVersionCheckUrl() throws MalformedURLException
    {
        // The current build is a literal and the package name is appended, so portable Windows
        // yields QUERY_SERVER + "songkong/action?version=1207&package=windows-portable".
        return new URL(QUERY_SERVER + QUERY_STRING + "1207" + "&package=" + getUpdatePackage());
    }

    /**
     * Tests run in order, so the config flags and the special platform override the OS checks;
     * anything not recognised falls back to "other".
     */
    private static String getUpdatePackage()
    {
        if (SongKong.songKong.config.isN1() || SongKong.songKong.config.isDocker() || SpecialPlatform.isSonicTransporter())
        {
            return "other";
        }

        if (Platform.isWindows())
        {
            return Platform.isPortable() ? "windows-portable" : "windows-msi";
        }

        // os.arch defaults to empty, so a missing property fails both architecture tests and gives
        // "other" on macOS.
        final String arch = System.getProperty("os.arch", "");
        if (Platform.isOSX())
        {
            if ("aarch64".equalsIgnoreCase(arch) || "arm64".equalsIgnoreCase(arch))
            {
                return "mac-arm64";
            }
            if ("x86_64".equalsIgnoreCase(arch) || "amd64".equalsIgnoreCase(arch))
            {
                return "mac-intel";
            }
            return "other";
        }

        // On Linux only the songkong.update.package system property can select a package, and only
        // the two listed values are accepted; any other value, or none, gives "other".
        if ("Linux".equalsIgnoreCase(System.getProperty("os.name", "")))
        {
            final String updatePackage = System.getProperty("songkong.update.package", "");
            if ("linux".equals(updatePackage) || "linux-novm".equals(updatePackage))
            {
                return updatePackage;
            }
        }
        return "other";
    }

    /**
     * Get the download url
     * <p>
     * Uses the url in the fourth part of the response if present and it is an http(s) url, otherwise the default download page
     */
    public static String getDownloadUrl(String[] parts)
    {
        if ((parts.length == 4) && (!parts[3].trim().isEmpty()) && isWebUrl(parts[3].trim()))
        {
            return parts[3].trim();
        }
        return createDownloadUrl();
    }

    /**
     * Only the scheme is checked; a relative URI has a null scheme and returns false, and
     * unparsable text returns false through the caught URISyntaxException.
     */
    private static boolean isWebUrl(String url)
    {
        try
        {
            String scheme = new URI(url).getScheme();
            return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
        }
        catch (URISyntaxException e)
        {
            return false;
        }
    }

    /**
     * Replaces each of the five characters with its entity in one pass, so existing entities are
     * escaped again: "a<b" becomes "a&lt;b", "&lt;" becomes "&amp;lt;". Needed because
     * getDownloadAndNewsAlert inserts its message as raw HTML.
     */
    private static String escapeHtml(String text)
    {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray())
        {
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#x27;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Check for a new version from a remote session and create required UI.
     * 
     * If there is an error checking for a version, then silently do nothing
     *
     * @return
     */
    public static List<Tag> checkNewVersionForRemote()
    {
        // Passing false marks an automatic check, so both "no new version" and failures return
        // null instead of messages.
        return checkNewVersionForRemote(false);
    }

    /**
     * Manual check: every path of checkNewVersionForRemote(true) returns a non-null list, so the
     * loop always has something to iterate and the div can hold a single alert.
     */
    public static ContainerTag checkForUpdatesForRemote()
    {
        final ContainerTag result = div();
        for (Tag message : checkNewVersionForRemote(true))
        {
            result.with(message);
        }
        return result;
    }

    private static List<Tag> noNewVersionForRemote(boolean manualCheck)
    {
        // Null tells an automatic caller to show nothing; only a manual check gets the info alert.
        if (!manualCheck)
        {
            return null;
        }
        final List<Tag> messages = new ArrayList<>();
        messages.add(div(InfoMessage.MSG_NO_NEW_VERSION.getMsg("12.10"))
                .withClasses("alert", "alert-info")
                .withRole("alert"));
        return messages;
    }

    /**
     * The inline script finds its button as the element just before the script tag, so the two
     * must stay adjacent and in this order. On click it opens a modal dialog and fetches checkUrl
     * with caching disabled. The response body is written into the dialog as HTML, not as text.
     * The button is disabled while the request runs and re-enabled in finally. The dialog removes
     * itself from the page when closed, so repeated clicks do not pile up hidden dialogs.
     */
    public static ContainerTag createCheckForUpdatesRemoteControl(final String checkUrl, final String cssClass)
    {
        return div(
                button(TextLabel.MENU_CHECK_VERSION.getMsg())
                        .withClass(cssClass)
                        .attr("type", "button")
                        .attr("data-check-url", checkUrl),
                script(rawHtml(
                        "(function () {\n" +
                        "  const button = document.currentScript.previousElementSibling;\n" +
                        "  button.addEventListener('click', async function () {\n" +
                        "    const dialog = document.createElement('dialog');\n" +
                        "    dialog.style.cssText = 'width: min(700px, 90vw); max-height: 85vh; overflow: auto; " +
                        "border: 1px solid #ccc; border-radius: 6px; padding: 20px;';\n" +
                        "    const title = document.createElement('h4');\n" +
                        "    title.textContent = button.textContent;\n" +
                        "    const body = document.createElement('div');\n" +
                        "    body.textContent = 'Checking for updates…';\n" +
                        "    body.setAttribute('aria-live', 'polite');\n" +
                        "    const close = document.createElement('button');\n" +
                        "    close.type = 'button';\n" +
                        "    close.className = 'btn btn-secondary mt-3';\n" +
                        "    close.textContent = 'Close';\n" +
                        "    close.addEventListener('click', function () { dialog.close(); });\n" +
                        "    dialog.append(title, body, close);\n" +
                        "    document.body.appendChild(dialog);\n" +
                        "    dialog.addEventListener('close', function () { dialog.remove(); }, { once: true });\n" +
                        "    dialog.showModal();\n" +
                        "    button.disabled = true;\n" +
                        "    try {\n" +
                        "      const response = await fetch(button.getAttribute('data-check-url'), " +
                        "{ cache: 'no-store' });\n" +
                        "      if (!response.ok) throw new Error('Update check failed');\n" +
                        "      body.innerHTML = await response.text();\n" +
                        "    } catch (error) {\n" +
                        "      body.textContent = 'Unable to check for updates. Please try again.';\n" +
                        "    } finally {\n" +
                        "      button.disabled = false;\n" +
                        "    }\n" +
                        "  });\n" +
                        "})();"))
        );
    }

    /**
     * Check for a new version from a remote session and create required UI.
     *
     * If there is an error checking for a version, an error message is returned for a manual check, otherwise null
     *
     * @return
     */
    private static List<Tag> checkNewVersionForRemote(boolean manualCheck)
    {
        // Declared outside the try so that finally can disconnect even when a later step throws.
        HttpURLConnection uc = null;
        try
        {
            URL url = createVersionCheckUrl();
            uc = (HttpURLConnection) url.openConnection();
            // Ten-second connect and read timeouts bound how long a check blocks; hitting either
            // throws and lands in the catch below.
            uc.setConnectTimeout(10000);
            uc.setReadTimeout(10000);
            uc.setUseCaches(false);
            int responseCode = uc.getResponseCode();
            // A non-200 status becomes an exception, so it gets the same logging and manual-only
            // error alert as a network failure.
            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("Version check returned HTTP " + responseCode);
            }
            final String results;
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(uc.getInputStream(), StandardCharsets.UTF_8)))
            {
                // Only the first line of the body is used, and the reader is closed before parsing
                // starts.
                results = in.readLine();
            }
            if ((Strings.isNullOrEmpty(results)) || (results.trim().isEmpty()))
            {
                throw new IOException("Empty version-check response");
            }

            // The format is build:version:releaseDate with an optional download URL. A single part
            // is a bare build number. If that number is newer than the current build, the details
            // needed to show it are missing, so it counts as an error; otherwise there is no new
            // version. For example, "1207" means no new version and "1300" is an error.
            // Non-numeric text makes parseInt throw, which is also a failure.
            String[] parts = results.split(":", 4);
            if (parts.length == 1)
            {
                if (Integer.parseInt(parts[0].trim()) > Integer.parseInt("1207"))
                {
                    throw new IOException("Version-check response missing release details");
                }
                return noNewVersionForRemote(manualCheck);
            }

            // Two parts, for example "1300:12.11", lack the release date and are rejected.
            if (parts.length < 3)
            {
                throw new IOException("Invalid version-check response");
            }

            int currentBuild = Integer.parseInt("1207");
            int latestBuild = Integer.parseInt(parts[0]);
            String latestVersion = parts[1];
            String latestReleaseDate = parts[2];
            String downloadUrl = getDownloadUrl(parts);
            // An equal or older build falls through to "no new version". The buy-updates variant
            // is chosen only when an expiry date is stored and it falls strictly before the
            // release date. With expiry one day before release, the license does not cover the
            // release; on the same day or later, the plain variant is used.
            if (latestBuild > currentBuild)
            {
                // With no stored expiry date the license is not compared and the plain new-version
                // UI is returned.
                if ((!Strings.isNullOrEmpty(MainWindow.licenseExpiryDate)))
                {
                    LocalDate expiryDate = LocalDateTime.parse(MainWindow.licenseExpiryDate, parseDateFormatter).toLocalDate();
                    LocalDate newVersionDate = LocalDate.parse(latestReleaseDate, serverDateFormatter);
                    if (expiryDate.isBefore(newVersionDate))
                    {
                        return createNewVersionNeedVersionUpdatesRemoteUi(latestBuild, latestVersion, expiryDate, newVersionDate, downloadUrl);
                    }
                    else
                    {
                        return createNewVersionRemoteUi(latestBuild, latestVersion, downloadUrl);
                    }
                }
                else
                {
                    return createNewVersionRemoteUi(latestBuild, latestVersion, downloadUrl);
                }
            }
            return noNewVersionForRemote(manualCheck);
        }
        catch(Exception ex)
        {
            // Every failure reaches this catch, including bad build numbers and unparsable dates,
            // and is logged. A manual check gets a danger alert, while an automatic check gets
            // null and the user sees nothing.
            MainWindow.logger.log(Level.WARNING, "Unable to check for updates", ex);
            if (manualCheck)
            {
                final List<Tag> messages = new ArrayList<>();
                messages.add(div("Unable to check for updates. Please try again.")
                        .withClasses("alert", "alert-danger")
                        .withRole("alert"));
                return messages;
            }
            return null;
        }
        finally
        {
            // Releases the connection on every path, including early returns and exceptions.
            if (uc != null)
            {
                uc.disconnect();
            }
        }
    }


    /**
     * Check if there is a new version out and if so show a dialog about it
     * <p>
     *
     * @return always false
     */
    public static boolean isNewVersion()
    {
        // Desktop counterpart of the remote check with the same parsing and expiry rules, except
        // that any dialog is shown here directly and the result is always false. Unlike the remote
        // path, a single-part response never counts as an error, even when its build is newer, and
        // a two-part response simply does nothing.
        try
        {
            URL url = createVersionCheckUrl();
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            int responseCode = uc.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                return false;
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
            String results = in.readLine();
            //Check length in case old response
            String[] parts = results.split(":", 4);

            try
            {
                // One part means no dialog; two parts match neither branch and reach the final
                // return false.
                if (parts.length == 1)
                {
                    return false;
                }
                else if (parts.length >= 3)
                {
                    int currentBuild = Integer.parseInt("1207");
                    int latestBuild = Integer.parseInt(parts[0]);
                    String latestVersion = parts[1];
                    String latestReleaseDate = parts[2];
                    String downloadUrl = getDownloadUrl(parts);

                    // Same decision as the remote path: a strictly earlier expiry adds the
                    // buy-updates offer, while an equal or later expiry or no stored expiry shows
                    // the plain dialog.
                    if (latestBuild > currentBuild)
                    {
                        if ((!Strings.isNullOrEmpty(MainWindow.licenseExpiryDate)))
                        {
                            LocalDate expiryDate = LocalDateTime.parse(MainWindow.licenseExpiryDate, parseDateFormatter).toLocalDate();
                            LocalDate newVersionDate = LocalDate.parse(latestReleaseDate, serverDateFormatter);

                            if (expiryDate.isBefore(newVersionDate))
                            {
                                createNewVersionNeedUpdatesDialog(latestBuild, latestVersion, expiryDate, newVersionDate, downloadUrl);
                            }
                            else
                            {
                                createNewVersionDialog(latestBuild, latestVersion, downloadUrl);
                            }

                        }
                        else
                        {
                            createNewVersionDialog(latestBuild, latestVersion, downloadUrl);
                        }
                    }
                }
            }
            catch(Exception ex)
            {
                // Catches build-number and date parse errors from the response, so a malformed
                // line is logged at SEVERE and no dialog appears.
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                return false;
            }
            return false;
        }
        catch(Exception ex)
        {
            // Catches connection and read failures, logs them the same way and shows nothing.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Get the dowload url for display
     * @return
     */
    private static String createDownloadUrl()
    {
        String downloadurlStart = "https://www.updates.example/songkong/";
        String downloadurlEnd = "/download.jsp";
        String langCode = GeneralPreferences.getInstance().getLanguage();
        // Only fr, de, es and jp have their own pages; any other code, such as "it", is replaced
        // by "en".
        if (
                (!langCode.equals("fr")) &&
                (!langCode.equals("de")) &&
                (!langCode.equals("es")) &&
                (!langCode.equals("jp"))
           )
        {
            langCode = "en";
        }
        return (downloadurlStart + langCode + downloadurlEnd);
    }

    /**
     * Create new Version description
     *
     * @param versionNumber
     * @param downloadurl
     */
    public static void createNewVersionDialog(int latestBuild, String versionNumber, String downloadurl)
    {
        // The message is the new-version text for versionNumber followed by a fixed suffix.
        JLabel       message   = new JLabel(InfoMessage.MSG_NEW_VERSION.getMsg(versionNumber) + "ExampleSoft");
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,10,10));

        buttonPanel.add(createNewsButton(latestBuild));
        buttonPanel.add(createAllDownloadsButton());
        // A URL containing "download.jsp" is a general download page already reachable through the
        // all-downloads button. A direct-download button is added only for other URLs, such as a
        // package link from the response.
        if (!downloadurl.contains("download.jsp"))
        {
            buttonPanel.add(createDownloadButton(downloadurl, versionNumber));
        }
        // showMessageDialog blocks until the user closes it; the Object array stacks the label
        // above the buttons.
        JOptionPane.showMessageDialog(SongKong.mainWindow.frame, new Object[]{message,buttonPanel}, InfoMessage.MSG_UPDATE_AVAILABLE.getMsg(), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Get News
     * @param latestBuild
     * @return
     */
    private static JButton createNewsButton(int latestBuild)
    {
        // The news URL is built per build number. A launch IOException is only logged, so a failed
        // click shows the user nothing.
        JButton newButton = new JButton(TextLabel.WHATS_NEW_BUTTON.getMsg());
        newButton.addActionListener(e -> {
            try
            {
                LaunchBrowser.openURL(createNewsUrl(latestBuild));
            }
            catch (IOException ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        });
        return newButton;
    }

    /**
     * View All Downloads
     *
     * @return the button
     */
    private static JButton createAllDownloadsButton()
    {
        // Always opens the fixed English download page, whatever the language preference.
        JButton downloadButton = new JButton(TextLabel.VIEW_ALL_DOWNLOADS_BUTTON.getMsg());
        downloadButton.addActionListener(e -> {
            try
            {
                LaunchBrowser.openURL(DOWNLOAD_URL);
            }
            catch (IOException ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        });
        return downloadButton;
    }

    /**
     * Download new version
     * @param downloadurl
     * @return
     */
    private static JButton createDownloadButton(String downloadurl, String versionNumber)
    {
        // The label joins the download text with the version, for example "... 12.11".
        JButton downloadButton = new JButton(TextLabel.DOWNLOAD_SONGKONG_BUTTON.getMsg() + " " + versionNumber);
        downloadButton.addActionListener(e -> {
            try
            {
                LaunchBrowser.openURL(downloadurl);
            }
            catch (IOException ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        });
        return downloadButton;
    }
    
    /**
     * Button that opens the page for buying version updates
     *
     * @return
     */
    public static JButton createBuyVersionUpdatesButton()
    {
        // Also used outside this class; it opens the fixed buy-updates page.
        JButton downloadButton = new JButton(TextLabel.ABOUT_BUY_VERSION_UPGRADES.getMsg());
        downloadButton.addActionListener(e -> {
            try
            {
                LaunchBrowser.openURL(BUY_UPDATES);
            }
            catch (IOException ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        });
        return downloadButton;
    }

    /**
     * Create Dialog to tell user a new version is available but they need to upgrade to make use of it
     *
     * @param latestBuild
     * @param versionNumber
     * @param expiryDate
     * @param versionReleaseDate
     */
    public static void createNewVersionNeedUpdatesDialog(int latestBuild, String versionNumber, LocalDate expiryDate,LocalDate versionReleaseDate, String downloadurl)
    {
        // Wrapping the rendered h3 in html tags makes the JLabel render it as HTML. The second
        // label's message takes the formatted expiry date, License.getBuildVersion() and the
        // formatted release date.
        JLabel    label1    = new JLabel("<html>" + h3(InfoMessage.MSG_NEW_VERSION.getMsg(versionNumber) + "ExampleSoft").render() + "</html>");
        JLabel    label2    = new JLabel("<html>" + h3(InfoMessage.MSG_NEW_VERSION_BUT_LICENSE_EXPIRED.getMsg(displayDateFormatter.format(expiryDate), License.getBuildVersion(),displayDateFormatter.format(versionReleaseDate))).render() + "</html>");
        final JLabel[] labels = {label1, label2};

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,10,10));
        // Buying updates comes first here because the license does not cover the new release.
        buttonPanel.add(createBuyVersionUpdatesButton());
        buttonPanel.add(createNewsButton(latestBuild));
        buttonPanel.add(createAllDownloadsButton());
        if (!downloadurl.contains("download.jsp"))
        {
            buttonPanel.add(createDownloadButton(downloadurl, versionNumber));
        }
        // The label array is nested in the Object array, and JOptionPane shows each element of it,
        // so both labels appear above the buttons.
        JOptionPane.showMessageDialog(SongKong.mainWindow.frame, new Object[]{labels,buttonPanel},InfoMessage.MSG_UPDATE_AVAILABLE.getMsg(),JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Get the url as displayed on the UI
     * @return
     */
    private static String createUrl()
    {
        String downloadurlStart = "https://www.updates.example/songkong/";
        String downloadurlEnd = "/download.jsp";
        String newsurlEnd = "/news.jsp";

        String langCode = GeneralPreferences.getInstance().getLanguage();
        // Same language fallback as createDownloadUrl: codes other than fr, de, es and jp become
        // "en".
        if (
                (!langCode.equals("fr")) &&
                        (!langCode.equals("de")) &&
                        (!langCode.equals("es")) &&
                        (!langCode.equals("jp"))
        )
        {
            langCode = "en";
        }
        String downloadurl = downloadurlStart + langCode + downloadurlEnd;
        String newsurl = downloadurlStart + langCode + newsurlEnd;

        // When config.isN1() or config.isDocker() is true, the news page is returned instead of
        // the download page.
        if (SongKong.songKong.config.isN1() || SongKong.songKong.config.isDocker())
        {
            return newsurl;
        }
        else
        {
            return downloadurl;
        }
    }

    /**
     * News page Url
     * @param latestBuild
     * @return
     */
    private static String createNewsUrl(int latestBuild)
    {
        // The news page is always the English one and is keyed by build, so build 1300 gives a
        // path ending in "news_1300.jsp".
        return "https://www.updates.example/songkong/en/news_" + latestBuild + ".jsp";
    }


    /**
     * Create Remote UI
     *
     * @param latestBuild
     * @param versionNumber
     * @return
     */
    private static List<Tag> createNewVersionRemoteUi(int latestBuild, String versionNumber, String packageUrl)
    {
        List<Tag> alerts = new ArrayList<>();
        // When config.isN1() or config.isDocker() is true, the package URL from the response is
        // ignored and createUrl's news page is used as the link.
        String downloadurl = (SongKong.songKong.config.isN1() || SongKong.songKong.config.isDocker()) ? createUrl() : packageUrl;

        Tag alert1;
        // isN1 is tested first, so when both flags are true the isN1 message is used.
        if (SongKong.songKong.config.isN1())
        {
            alert1 = BSAlert.getWarningAlertLink(InfoMessage.MSG_NEW_VERSION_N1.getMsg(versionNumber), downloadurl);
            alerts.add(alert1);
        }
        else if (SongKong.songKong.config.isDocker())
        {
            alert1 = BSAlert.getWarningAlertLink(InfoMessage.MSG_NEW_VERSION_DOCKER.getMsg(versionNumber), downloadurl);
            alerts.add(alert1);
        }
        else
        {
            // versionNumber comes from the server response and is escaped here because
            // getDownloadAndNewsAlert inserts the message as raw HTML.
            alert1 = getDownloadAndNewsAlert(InfoMessage.MSG_NEW_VERSION.getMsg(escapeHtml(versionNumber)) + "ExampleSoft", createNewsUrl(latestBuild), downloadurl, false);
            alerts.add(alert1);
        }
        return alerts;
    }

    /**
     * Combined Download alert
     * @param message
     * @param newsUrl
     * @param downloadUrl
     * @param isVersionUpdatesRequired
     * @return
     */
    public static ContainerTag getDownloadAndNewsAlert(String message, String newsUrl, String downloadUrl, boolean isVersionUpdatesRequired)
    {
        // Renders a message row above a link row. The link row holds an optional buy link, the
        // news link, the all-downloads link and an optional direct-download link, separated by " ·
        // ". The buy link carries its separator after it and the direct-download link carries its
        // separator before it, so no separator is left hanging when either is left out. The
        // message must already be HTML-safe.
        return div(
                    div(
                        rawHtml(message)               //Need rawHtml here to allow the <br> tags
                    ),
                    div(iff(isVersionUpdatesRequired,
                            span(a(TextLabel.ABOUT_BUY_VERSION_UPGRADES.getMsg())
                                    .withHref(BUY_UPDATES)
                                    .withClass(BSAlert.bsAlertLink())
                                    .withTarget(Html.BLANK),
                                    span(" · ")
                            )
                       ),
                       a(TextLabel.WHATS_NEW_BUTTON.getMsg())
                           .withHref(newsUrl)
                           .withClass(BSAlert.bsAlertLink())
                           .withTarget(Html.BLANK),
                       span(" · "),
                       a(TextLabel.VIEW_ALL_DOWNLOADS_BUTTON.getMsg())
                           .withHref(DOWNLOAD_URL)
                           .withClass(BSAlert.bsAlertLink())
                           .withTarget(Html.BLANK),
                       iff(!downloadUrl.contains("download.jsp"),
                               span(span(" · "),
                               a(TextLabel.DOWNLOAD_SONGKONG_BUTTON.getMsg())
                                   .withHref(downloadUrl)
                                   .withClass(BSAlert.bsAlertLink())
                                   .withTarget(Html.BLANK)
                               )
                       )
                    ).withClass("mt-2")
                ).withClasses(BSAlert.bsAlert(), BSAlert.bsAlertWarning())
                 .withRole("alert");
    }

    /**
     * Create Remote UI to tell user a new version is available but they need to upgrade to make use of it
     *
     * @param latestBuild
     * @param versionNumber
     * @param expiryDate
     * @param versionReleaseDate
     * @return
     */
    private static List<Tag> createNewVersionNeedVersionUpdatesRemoteUi(int latestBuild, String versionNumber, LocalDate expiryDate, LocalDate versionReleaseDate, String packageUrl)
    {
        List<Tag> alerts = new ArrayList<>();
        // Same URL choice as createNewVersionRemoteUi: the news page when config.isN1() or
        // config.isDocker() is true, otherwise the URL from the response.
        String downloadurl = (SongKong.songKong.config.isN1() || SongKong.songKong.config.isDocker()) ? createUrl() : packageUrl;

        Tag alert1;
        Tag alert2;
        // Under these two configs the expiry notice is a separate second alert that links to the
        // buy-updates page.
        if (SongKong.songKong.config.isN1())
        {
            alert1 = BSAlert.getWarningAlertLink(InfoMessage.MSG_NEW_VERSION_N1.getMsg(versionNumber), downloadurl);
            alert2 = BSAlert.getWarningAlertLink(InfoMessage.MSG_NEW_VERSION_BUT_LICENSE_EXPIRED.getMsg(displayDateFormatter.format(expiryDate), License.getBuildVersion(), displayDateFormatter.format(versionReleaseDate)), BUY_UPDATES);
            alerts.add(alert1);
            alerts.add(alert2);
        }
        else if (SongKong.songKong.config.isDocker())
        {
            alert1 = BSAlert.getWarningAlertLink(InfoMessage.MSG_NEW_VERSION_DOCKER.getMsg(versionNumber), downloadurl);
            alert2 = BSAlert.getWarningAlertLink(InfoMessage.MSG_NEW_VERSION_BUT_LICENSE_EXPIRED.getMsg(displayDateFormatter.format(expiryDate), License.getBuildVersion(), displayDateFormatter.format(versionReleaseDate)), BUY_UPDATES);
            alerts.add(alert1);
            alerts.add(alert2);
        }
        else
        {
            // Both messages share one alert, joined by a br tag that survives only because the
            // message is inserted raw. The expiry text is built from local dates and
            // License.getBuildVersion(), so only versionNumber needs escaping. Passing true adds
            // the buy link.
            String msg = InfoMessage.MSG_NEW_VERSION.getMsg(escapeHtml(versionNumber)) + "ExampleSoft" + "<br>" + InfoMessage.MSG_NEW_VERSION_BUT_LICENSE_EXPIRED.getMsg(displayDateFormatter.format(expiryDate), License.getBuildVersion(), displayDateFormatter.format(versionReleaseDate));
            alert1 = getDownloadAndNewsAlert(msg, createNewsUrl(latestBuild), downloadurl, true);
            alerts.add(alert1);
        }
        return alerts;
    }
}
