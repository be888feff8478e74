// Stand-in for TopOn's ATAdInfo: present so the module check finds the TopOn classes.
package com.anythink.core.api;

public class ATAdInfo {
}
