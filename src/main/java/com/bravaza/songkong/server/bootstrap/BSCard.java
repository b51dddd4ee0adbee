/*
 * Builds Bootstrap card markup with j2html. getCardHeader and the getCardBody methods make the
 * inner sections, and the getCard overloads wrap a body, optionally preceded by a header, in a div
 * with the card class.
 */
package com.bravaza.songkong.server.bootstrap;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import static j2html.TagCreator.*;

public class BSCard {
    private static String BS_CARD = "card";
    private static String BS_CARD_BODY = "card-body";
    private static String BS_CARD_HEADER = "card-header";
    private static String BS_CARD_TITLE = "card-title";


    public static String bsCard() {
        return BS_CARD;
    }

    public static String bsCardBody() {
        return BS_CARD_BODY;
    }

    public static String bsCardHeader() {
        return BS_CARD_HEADER;
    }

    public static String bsCardTitle() {
        return BS_CARD_TITLE;
    }

    public static ContainerTag getCard(ContainerTag cardBody) {
        return div(cardBody)
                .withClass(bsCard());
    }

    /**
     * otherClasses is appended after the card class; a space-separated string adds several
     * classes.
     */
    public static ContainerTag getCard(ContainerTag cardBody,String otherClasses) {
        return div(cardBody)
                .withClasses(bsCard(),otherClasses);
    }

    public static ContainerTag getCard(ContainerTag cardHeader,ContainerTag cardBody) {
        return div(cardHeader, cardBody)
                .withClass(bsCard());
    }

    public static ContainerTag  getCardHeader(Tag... headerContent) {
        // Adds an app-specific header class next to card-header for extra styling.
        return div(headerContent).withClasses(BSCard.bsCardHeader(),"songkong-card-header");
    }

    public static ContainerTag  getCardBody(Tag... bodyContent) {
        return div(bodyContent).withClass(BSCard.bsCardBody());
    }

    public static ContainerTag  getCardBodyLight(Tag... bodyContent) {
        // Same as getCardBody plus bg-body-tertiary, Bootstrap's tinted background, for a lighter
        // body.
        return div(bodyContent).withClasses(BSCard.bsCardBody(),"bg-body-tertiary");
    }
}
