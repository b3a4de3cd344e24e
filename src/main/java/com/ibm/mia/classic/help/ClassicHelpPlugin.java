package com.ibm.mia.classic.help;

import com.ibm.uif.fsl.common.client.plugin.HelpPlugin;

/**
 * 
 * PIM Classic plugin for Help. Logic is inherited from HelpPlugin.
 *
 */
public abstract class ClassicHelpPlugin
  extends HelpPlugin
{ 
}
