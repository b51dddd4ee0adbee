/*
 * Three options, ALWAYS, MAYBE and NEVER, for reporting on finish.
 */
package com.bravaza.songkong.analyse.general;

public enum ReportActionOnFinish
{
    ALWAYS,MAYBE,NEVER
}
