/*
 * Keeps immutable RGB colours with components clamped to 0..255, plus a static registry of named
 * colours. Each Predefined registers itself by name and by packed RGB key; with the light/dark
 * flag it also creates and registers "light_" and "dark_" variants. getColor, lightened and
 * darkened look the key up first, so a registered triple returns the named instance rather than a
 * new one. The static constants below are built in textual order, which is why rgbMap must be
 * declared above them.
 */
package com.ibm.cst.ui.embedded.graphics;

import java.util.Hashtable;

public class Color
{
	public final int r;
	public final int g;
	public final int b;

	/**
	 * Maps the packed Integer key to the last Color registered with that RGB, so a later
	 * Predefined with the same triple replaces the earlier entry. For example, PETROL (0,128,128)
	 * replaces dark_cyan, so getColor(0,128,128) then returns petrol, while CYAN_DARK, assigned
	 * before PETROL, stays the dark_cyan object.
	 */
	static final Hashtable rgbMap = new Hashtable();

	public static final class Predefined extends Color
	{
		static final Hashtable nameMap = new Hashtable();
		final String name;

		Predefined(int r, int g, int b, String name)
		{
			this(r, g, b, name, false);
		}

		/**
		 * The variants are built after this colour is registered: lightened() and darkened() go
		 * through getColor, and the new Predefined re-registers the result under the prefixed
		 * name. For example, RED yields light_red (255,128,128) and dark_red (128,0,0).
		 */
		Predefined(int r, int g, int b, String name, final boolean addLightAndDark)
		{
			super(r, g, b);
			this.name = name;
			addPredefined(this, name);
			if (addLightAndDark)
			{
				new Predefined(lightened(), "light_" + name);
				new Predefined(darkened(), "dark_" + name);
			}
		}

		private final void addPredefined(Color color, String name)
		{
			nameMap.put(name, color);
			rgbMap.put(color.rgbHashKey(), color);
		}

		Predefined(Color color, String name)
		{
			this(color.r, color.g, color.b, name);
		}

		public final String toString()
		{
			return name;
		}
	}

	public static final Color WHITE	 	= new Predefined(255,255,255, "white");
	public static final Color GRAY	 	= new Predefined(128,128,128, "gray", true);
	public static final Color BLACK 	= new Predefined(0,0,0, "black");

	/**
	 * Resolves through rgbMap to the light_gray instance that GRAY's constructor registered.
	 */
	public static final Color GRAY_LIGHT= GRAY.lightened();
	public static final Color GRAY_DARK	= GRAY.darkened();

	public static final Color RED 		= new Predefined(255,0,0, "red", true);
	public static final Color GREEN 	= new Predefined(0,255,0, "green", true);
	public static final Color BLUE 		= new Predefined(0,0,255, "blue", true);

	public static final Color RED_LIGHT	 = RED.lightened();
	public static final Color GREEN_LIGHT= GREEN.lightened();
	public static final Color BLUE_LIGHT = BLUE.lightened();
	public static final Color RED_DARK	 = RED.darkened();
	public static final Color GREEN_DARK = GREEN.darkened();
	public static final Color BLUE_DARK	 = BLUE.darkened();

	public static final Color CYAN		= new Predefined(0,255,255, "cyan", true);
	public static final Color MAGENTA	= new Predefined(255,0,255, "magenta", true);
	public static final Color YELLOW	= new Predefined(255,255,0, "yellow", true);

	public static final Color CYAN_LIGHT	= CYAN.lightened();
	public static final Color MAGENTA_LIGHT	= MAGENTA.lightened();
	public static final Color YELLOW_LIGHT	= YELLOW.lightened();
	public static final Color CYAN_DARK		= CYAN.darkened();
	public static final Color MAGENTA_DARK	= MAGENTA.darkened();
	public static final Color YELLOW_DARK	= YELLOW.darkened();

	public static final Color PETROL	= new Predefined(0,128,128, "petrol", true);
	public static final Color PURPLE	= new Predefined(128,0,128, "purple", true);
	public static final Color BROWN		= new Predefined(128,128,0, "brown", true);

	public static final Predefined ORANGE = new Predefined(255,128,0, "orange", true);
	public static final Predefined PINK	  = new Predefined(255,128,255, "pink", true);

    protected Color(int r0, int g0, int b0)
    {
		g = ((g0 < 0) ? 0 : ((g0 > 255) ? 255 : g0));
		r = ((r0 < 0) ? 0 : ((r0 > 255) ? 255 : r0));
		b = ((b0 < 0) ? 0 : ((b0 > 255) ? 255 : b0));
    }

	public static Color getColor(int r, int g, int b)
	{
		final Color color;
		final Object obj = rgbMap.get(Color.rgbHashKey(r, g, b));
		if (obj != null)
			color = (Color)obj;
		else
			color = new Color(r, g, b);
		return color;
	}

	/**
	 * @return true if r == red && g == green && b == blue
	 */
	public final boolean equals(Object o)
	{
		return (o.hashCode() == hashCode());
	}

	/**
	 * Packs red in the low byte, green in the next byte and blue in the third, so clamped
	 * components give one key per triple; (255,128,0) gives 0x0080FF.
	 */
	public static int hashCode(int r, int g, int b)
	{
		return r + (g << 8) + (b << 16);
	}

	public final int hashCode()
	{
		return hashCode(r, g, b);
	}

	public static Integer rgbHashKey(int r, int g, int b)
	{
		return new Integer(hashCode(r, g, b));
	}

	public final Integer rgbHashKey()
	{
		return rgbHashKey(r, g, b);
	}

	public String toString()
	{
		return "[" + r + ";" + g + ";" + b + "]";
	}

	public final Color darkened()
	{
		return getColor(darken(r), darken(g), darken(b));
	}

	static int darken(int color)
	{
		// Halves, rounding up: 255 gives 128, 128 gives 64, 1 gives 1, and 0 stays 0.
		return (((color & 0xff) + 1) / 2);
	}

	public final Color lightened()
	{
		return getColor(lighten(r), lighten(g), lighten(b));
	}

	static int lighten(int color)
	{
		// Moves halfway towards 256, rounding down: 0 gives 128, 128 gives 192, and 255 stays 255.
		return ((color &= 0xff) + ((256 - color) / 2));
	}
}
