/*
 * Turns campaign events into string-keyed maps for analytics, either with campaign id, button id
 * and a converted timestamp, or in a simpler form without the button id. The list variants walk
 * their input in order and apply the single-event converter to each element, so the result has one
 * map per event in the same order.
 */
package app.analytics2;

import time.TimestampConverter;

import campaignbutton.CampaignButtonEvent;
import campaign.CampaignEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnalyticsMapper {
   public static Map<String, Object> toMap(CampaignButtonEvent event) {
      Map<String, Object> map = new HashMap<>();
      map.put("campaignId", event.getCampaignId());
      map.put("buttonId", event.getButtonId());
      // The timestamp is stored after going through TimestampConverter.convert, not as the event's
      // raw value.
      map.put("timestamp", TimestampConverter.convert(event.getTimestamp()));
      return map;
   }

   public static List<Map<String, Object>> toMapList(List<CampaignButtonEvent> events) {
      List<Map<String, Object>> maps = new ArrayList<>();
      Iterator<CampaignButtonEvent> iterator = events.iterator();

      // An empty input list yields an empty result list; a null element throws a
      // NullPointerException when its getters are called.
      while(iterator.hasNext()) {
         maps.add(toMap(iterator.next()));
      }

      return maps;
   }

   public static Map<String, Object> toSimpleMap(CampaignEvent event) {
      Map<String, Object> map = new HashMap<>();
      map.put("campaignId", event.getCampaignId());
      map.put("timestamp", TimestampConverter.convert(event.getTimestamp()));
      return map;
   }

   public static List<Map<String, Object>> toSimpleMapList(List<CampaignEvent> events) {
      List<Map<String, Object>> maps = new ArrayList<>();
      Iterator<CampaignEvent> iterator = events.iterator();

      while(iterator.hasNext()) {
         maps.add(toSimpleMap(iterator.next()));
      }

      return maps;
   }
}
