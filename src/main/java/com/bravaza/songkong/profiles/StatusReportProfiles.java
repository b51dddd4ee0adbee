package com.bravaza.songkong.profiles;

/**
 * SongKong Profile for Status Report
 */
public class StatusReportProfiles extends Profiles
{
     public String getProfileName()
     {
         // Prefix of this task's profile files, such as songkong_statusreport1.properties.
         return "songkong_statusreport";
     }

}
