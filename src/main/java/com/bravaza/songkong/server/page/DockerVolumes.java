package com.bravaza.songkong.server.page;

/**
 * Holds only constants, so it is never instantiated.
 */
public class DockerVolumes {

    /**
     * The fixed folder used for the Music Volume when running in Docker.
     */
    public static final String DOCKER_MUSIC_VOLUME = "/music";
}
