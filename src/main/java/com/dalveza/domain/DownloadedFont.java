package com.dalveza.domain;

/**
 * An unslugged Font that has been downloaded from Blacklight
 */
public class DownloadedFont extends BaseFont {

}
