/*
 * A Gson deserializer that reads the type field first, then deserializes the whole element again
 * as the matching subclass.
 */
package app.dialogs

import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.GuideComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryComponent
import app.norvator.tv.norvator.model.tvapi.components.MainComponent
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * Reads a navigation entry's main component as the kind its type names: a discovery, library or
 * guide page; any other type stays a plain main component.
 */
class ComponentProvider : JsonDeserializer<MainComponent> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): MainComponent {
        val fields = json.asJsonObject
        // The type goes through the context so that ComponentType's own Gson mapping applies. A
        // missing field or an unmatched name comes back as null.
        val type = context.deserialize<ComponentType?>(fields.get(TYPE), ComponentType::class.java)
        // A null type raises JsonParseException. Any other unlisted type becomes a plain
        // MainComponent built from its id, and a missing id field throws when asString is read.
        return when (type) {
            ComponentType.DISCOVERY -> context.deserialize(json, DiscoveryComponent::class.java)
            ComponentType.LIBRARY -> context.deserialize(json, LibraryComponent::class.java)
            ComponentType.GUIDE -> context.deserialize(json, GuideComponent::class.java)
            else -> MainComponent(fields.get(ID).asString, type ?: throw JsonParseException("Unknown component type: $json"))
        }
    }

    private companion object {
        const val ID = "id"
        const val TYPE = "type"
    }
}
