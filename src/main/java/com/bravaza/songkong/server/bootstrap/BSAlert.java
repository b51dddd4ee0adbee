/*
 * Produces Bootstrap alert markup with j2html. Private constants hold the alert class names, and
 * one-line accessors expose them. The get* builders create a new div with the base alert class,
 * one colour class and role="alert". The add* methods put the same classes and role on a tag the
 * caller already built and return that same tag. Each builder passes the message through rawHtml,
 * so it is inserted as markup, not as escaped text.
 */
package com.bravaza.songkong.server.bootstrap;

import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import static j2html.TagCreator.*;

public class BSAlert {

    /**
     * Base class; every builder here pairs it with exactly one colour class such as alert-danger.
     */
    private static final String BS_ALERT = "alert";
    private static final String BS_ALERT_LINK = "alert-link";
    private static final String BS_ALERT_SUCCESS = "alert-success";
    private static final String BS_ALERT_DANGER = "alert-danger";
    private static final String BS_ALERT_WARNING = "alert-warning";
    private static final String BS_ALERT_INFO = "alert-info";
    private static final String BS_ALERT_PRIMARY = "alert-primary";
    private static final String BS_ALERT_LIGHT = "alert-light";
    private static final String BS_ALERT_DARK = "alert-dark";
    private static final String BS_ALERT_SECONDARY = "alert-secondary";
    private static final String BS_ALERT_HEADING = "alert-heading";
    private static final String BS_ALERT_DISMISSABLE = "alert-dismissible";

    public static String bsAlert() {
        return BS_ALERT;
    }

    public static String bsAlertLink() {
        return BS_ALERT_LINK;
    }

    public static String bsAlertSuccess() {
        return BS_ALERT_SUCCESS;
    }

    public static String bsAlertDanger() {
        return BS_ALERT_DANGER;
    }

    public static String bsAlertWarning() {
        return BS_ALERT_WARNING;
    }

    public static String bsAlertInfo() {
        return BS_ALERT_INFO;
    }

    public static String bsAlertPrimary() {
        return BS_ALERT_PRIMARY;
    }

    public static String bsAlertSecondary() {
        return BS_ALERT_SECONDARY;
    }

    public static String bsAlertDark() {
        return BS_ALERT_DARK;
    }

    public static String bsAlertLight() {
        return BS_ALERT_LIGHT;
    }


    public static String bsAlertHeading() {
        return BS_ALERT_HEADING;
    }

    public static String bsAlertDismissable() {
        return BS_ALERT_DISMISSABLE;
    }

    /**
     * The anchor, not the div, carries alert-link and opens in the target named by Html.BLANK, and
     * the whole message becomes the link text. For example, message Update available with url
     * /update gives a danger alert whose only child is that link.
     */
    public static ContainerTag getDangerAlertLink(String message, String url) {
        return div(a(rawHtml(message)).withHref(url).withClass(bsAlertLink()).withTarget(Html.BLANK)).withClasses(bsAlert(), bsAlertDanger()).withRole("alert");
    }

    public static ContainerTag getDangerAlert(String message) {
        return div(rawHtml(message)).withClasses(bsAlert(), bsAlertDanger()).withRole("alert");
    }

    public static ContainerTag getInfoAlert(String message) {
        return div(rawHtml(message)).withClasses(bsAlert(), bsAlertInfo()).withRole("alert");
    }

    public static ContainerTag getPrimaryAlert(String message) {
        return div(rawHtml(message)).withClasses(bsAlert(), bsAlertPrimary()).withRole("alert");
    }

    /**
     * extraClasses is appended after the base and info classes. A space-separated string such as
     * mb-0 small adds several classes.
     */
    public static ContainerTag getInfoAlert(String message, String extraClasses) {
        return div(rawHtml(message)).withClasses(bsAlert(), bsAlertInfo(), extraClasses).withRole("alert");
    }

    public static ContainerTag getWarningAlert(String message) {
        return div(rawHtml(message)).withClasses(bsAlert(), bsAlertWarning()).withRole("alert").withTarget(Html.BLANK);
    }

    public static ContainerTag getWarningAlertLink(String message, String url) {
        return div(a(rawHtml(message)).withHref(url).withClass(bsAlertLink()).withTarget(Html.BLANK)).withClasses(bsAlert(), bsAlertWarning()).withRole("alert");
    }

    public static ContainerTag getWarningAlert(String message, String extraClasses) {
        return div(rawHtml(message)).withClasses(BSAlert.bsAlert(),
                        bsAlertWarning(),
                        extraClasses)
                .withRole("alert");
    }


    /**
     * Adds only the link class, with no alert class or role, and returns the same tag so it can be
     * nested inside an alert.
     */
    public static Tag addAlertLink(Tag tag) {
        tag.withClass(bsAlertLink());
        return tag;
    }

    /**
     * Shared by the public add* methods. It changes the passed tag in place, giving it the base
     * class, the chosen colour class and role="alert", and returns the same instance for chaining.
     */
    private static Tag addAlert(Tag tag, String alertType) {
        tag.withClasses(bsAlert(), alertType);
        tag.withRole("alert");
        return tag;
    }

    public static Tag addDangerAlert(Tag tag) {
        return addAlert(tag, bsAlertDanger());
    }

    public static Tag addInfoAlert(Tag tag) {
        return addAlert(tag, bsAlertInfo());
    }

    /**
     * The success, secondary, dark and light colours are reachable only through these add*
     * methods, because no get* builder uses them.
     */
    public static Tag addSuccessAlert(Tag tag) {
        return addAlert(tag, bsAlertSuccess());
    }

    public static Tag addWarningAlert(Tag tag) {
        return addAlert(tag, bsAlertWarning());
    }

    public static Tag addPrimaryAlert(Tag tag) {
        return addAlert(tag, bsAlertPrimary());
    }

    public static Tag addSecondaryAlert(Tag tag) {
        return addAlert(tag, bsAlertSecondary());
    }

    public static Tag addDarkAlert(Tag tag) {
        return addAlert(tag, bsAlertDark());
    }

    public static Tag addLightAlert(Tag tag) {
        return addAlert(tag, bsAlertLight());
    }

}
