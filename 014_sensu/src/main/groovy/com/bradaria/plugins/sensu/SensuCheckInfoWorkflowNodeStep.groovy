/*
 * The silence steps name their loggers after this class; nothing else of it is used in the tree,
 * so it holds no members.
 */
package com.bradaria.plugins.sensu

class SensuCheckInfoWorkflowNodeStep {
}
