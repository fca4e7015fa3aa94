/*
 * Gson serializer that writes any enum as its ordinal, so the third constant becomes 2 and
 * reordering constants changes the JSON.
 */
package kr.co.telviren.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GeneralEnumSerializer implements JsonSerializer<Enum>
{
	public JsonElement serialize(Enum src, Type typeOfSrc, JsonSerializationContext context)
	{
		return new JsonPrimitive(src.ordinal());
	}
}
