/*
 * Wraps a list of Entity objects as one results holder.
 */
package com.bradaria.plugins.sensu.model

class EntitiesResults {
    List<Entity> entities
}
