/*
 * Converts Date values to and from JSON strings using two DateFormat objects built from the same
 * style or pattern, one fixed to Locale.US and one for the default locale. serialize always writes
 * with the US format. deserialize tries the default-locale format, then the US format, then ISO
 * 8601, and converts the result to Date, Timestamp or java.sql.Date according to the requested
 * type. Both directions lock on defaultFormat, so calls through this adapter never use the formats
 * at the same time.
 */
package com.google.gson;

import com.google.gson.internal.bind.util.ISO8601Utils;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class DefaultDateTypeAdapter
  implements JsonSerializer<Date>, JsonDeserializer<Date>
{
  private final DateFormat enUsFormat;
  private final DateFormat defaultFormat;
  
  DefaultDateTypeAdapter()
  {
    this(DateFormat.getDateTimeInstance(
      DateFormat.DEFAULT, 
      DateFormat.DEFAULT, 
      Locale.US), DateFormat.getDateTimeInstance(
      DateFormat.DEFAULT, 
      DateFormat.DEFAULT));
  }
  
  public DefaultDateTypeAdapter(int dateStyle, int timeStyle)
  {
    this(DateFormat.getDateTimeInstance(
      dateStyle, 
      timeStyle, 
      Locale.US), DateFormat.getDateTimeInstance(
      dateStyle, 
      timeStyle));
  }
  
  DefaultDateTypeAdapter(String datePattern) {
    this(new SimpleDateFormat(datePattern, Locale.US), new SimpleDateFormat(datePattern));
  }
  
  DefaultDateTypeAdapter(DateFormat enUsFormat, DateFormat defaultFormat) {
    this.enUsFormat = enUsFormat;
    this.defaultFormat = defaultFormat;
  }
  
  /**
   * The first format that parses wins. For example, a string written by serialize under a non-US
   * default locale can fail the first attempt and then be read by the US format. Only when ISO
   * 8601 also fails is a JsonSyntaxException thrown, carrying the raw string.
   */
  private Date parseDate(JsonElement json) {
    synchronized (this.defaultFormat) {
      try {
        return this.defaultFormat.parse(json.getAsString());
      } catch (ParseException ignored) {}
      try
      {
        return this.enUsFormat.parse(json.getAsString());
      } catch (ParseException ignored) {}
      
      try
      {
        return ISO8601Utils.parse(json.getAsString(), new ParsePosition(0));
      } catch (ParseException e) {
        throw new JsonSyntaxException(json.getAsString(), e);
      }
    }
  }
  
  public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
  {
    if (!(json instanceof JsonPrimitive)) {
      throw new JsonParseException("The date should be a string value");
    }
    
    Date date = parseDate(json);
    if (typeOfT == Date.class)
    {
      return date; }
    if (typeOfT == Timestamp.class) {
      return new Timestamp(date.getTime());
    }
    if (typeOfT == java.sql.Date.class) {
      return new java.sql.Date(date.getTime());
    }
    // Any other target type is rejected, but only after the string has already been parsed.
    throw new IllegalArgumentException(DefaultDateTypeAdapter.class + " cannot deserialize to " + typeOfT);
  }
  
  public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context)
  {
    synchronized (this.defaultFormat) {
      String dateFormatAsString = this.enUsFormat.format(src);
      return new JsonPrimitive(dateFormatAsString);
    }
  }
  
  public String toString()
  {
    return DefaultDateTypeAdapter.class.getSimpleName() + '(' + this.defaultFormat.getClass().getSimpleName() + ')';
  }
}
