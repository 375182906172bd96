/*
 * Empty model type with no fields, so it holds no data.
 */
package com.bradaria.plugins.sensu.model

class Deregistration {

}
