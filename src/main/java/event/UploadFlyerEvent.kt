package event

import org.json.JSONObject

/** The attribution data of this install, posted on the bus for the ad-source report. */
class UploadFlyerEvent(@JvmField val source: JSONObject)
