package com.ibm.mobile.uib.plugins;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Looking plugins up by their class. */
public class PluginRegistryTest {

	/** A plugin named after its own class. */
	public static final class Named extends AbstractPlugin {
		public Named() {
			super(Named.class.getName());
		}
	}

	@Test
	public void aPluginNamedAfterItsClassIsListedOnceForIt() {
		PluginRegistry registry = new PluginRegistry();
		registry.addPlugin(new Named());
		assertEquals(1, registry.getPlugins(Named.class).size());
	}
}
