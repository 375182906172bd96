/*
 * Turns Bradaria job execution events and step data contexts into PagerDuty incident payload
 * objects. toExecution reads metadata from a JobExecutionEvent into a new Execution. It then
 * passes that object through appendStepDefinitions and appendExecutionResults, each of which fills
 * more fields on the same instance and returns it. toLogFilterOutputList walks a MultiDataContext
 * in two passes, node steps first and then step-only contexts. The second pass skips any step and
 * plugin pair the first pass already added. Every method is static, and the only shared state is
 * the output list that maybeCollect adds to.
 */
package com.bradaria.plugins.pagerduty

import com.dtolabs.bradaria.core.data.DataContext
import com.dtolabs.bradaria.core.data.MultiDataContext
import com.dtolabs.bradaria.core.dispatcher.ContextView
import com.dtolabs.bradaria.core.execution.ExecutionReference
import com.dtolabs.bradaria.core.execution.PreparedExecutionReference
import com.dtolabs.bradaria.core.execution.StepExecutionItem
import com.dtolabs.bradaria.core.execution.workflow.IWorkflow
import com.dtolabs.bradaria.core.execution.workflow.steps.StepExecutionResult
import com.dtolabs.bradaria.core.jobs.JobEventResult
import com.dtolabs.bradaria.core.jobs.JobExecutionEvent
import com.dtolabs.bradaria.core.jobs.JobReference
import groovy.transform.CompileStatic

import java.util.stream.Collectors

@CompileStatic
class IncidentOutputDataTransformers {

  /**
   * failureReason is stored in its string form, or as null when the result has no reason.
   */
  static ExecutionResultNodeStateStep toExecutionResultNodeStateStep(String stepctx, StepExecutionResult ser) {
    ExecutionResultNodeStateStep step = new ExecutionResultNodeStateStep()
    step.stepctx = stepctx
    step.isSuccessful = ser.isSuccess()
    step.failureMessage = ser.failureMessage
    step.failureReason = ser.failureReason?.toString()
    step
  }

  /**
   * An empty or null collection gives an empty list; otherwise each result is numbered from 1 by
   * its position in the collection's iteration order.
   */
  static List<ExecutionResultNodeStateStep> toExecutionResultNodeStateStepList(Collection<StepExecutionResult> sers) {
    if (!sers) { return [] }

    ArrayList<StepExecutionResult> sersList = new ArrayList<>(sers)
    ArrayList<ExecutionResultNodeStateStep> numberedSers = []
    for (int i = 1; i <= sersList.size(); i++) {
      // For example, two failures get stepctx "1" and "2", whatever their step number in the
      // workflow.
      numberedSers.add(toExecutionResultNodeStateStep("$i", sersList.get(i - 1)))
    }
    numberedSers
  }

  /**
   * Builds one node state per map entry, in the map's iteration order, each holding that node's
   * numbered failure steps.
   */
  static List<ExecutionResultNodeState> toExecutionResultNodeStateList(Map<String, Collection<StepExecutionResult>> nodeFailures) {
    if (!nodeFailures) { return [] }

    return nodeFailures.entrySet().stream().map { Map.Entry<String, Collection<StepExecutionResult>> entry ->
      ExecutionResultNodeState execResultNodeState = new ExecutionResultNodeState()
      execResultNodeState.nodeName = entry.key
      execResultNodeState.steps = toExecutionResultNodeStateStepList(entry.value)
      execResultNodeState
    }.collect(Collectors.toList())
  }

  static Execution appendExecutionResults(Execution execution, JobEventResult result) {
    // With no result, only nodeStates is set (to an empty list) and isAborted and isSuccessful
    // keep their earlier values.
    if (!result) {
      execution.nodeStates = []
    } else {
      execution.isAborted = result?.isAborted()
      execution.isSuccessful = result?.result?.isSuccess()
      execution.nodeStates = toExecutionResultNodeStateList(result?.result?.nodeFailures)
    }
    execution
  }

  /**
   * The result is filled in a fixed order: metadata first, then step definitions, then results,
   * each step working on the same Execution instance.
   */
  static Execution toExecution(JobExecutionEvent event) {
    ExecutionReference execution = event.execution
    JobEventResult result = event.result
    Map dataContext = event.executionContext?.dataContext
    Map jobProperties = dataContext?.get('job')
    // This cast requires the event's execution to be a PreparedExecutionReference; any other type
    // throws ClassCastException.
    JobReference inauguralJob = ((PreparedExecutionReference) execution).job

    Execution executionData = new Execution()
    // Elvis falls back to "undefined" for empty values as well as nulls, e.g. an empty job name
    // becomes "undefined".
    executionData.inauguralJobId = inauguralJob?.id ?: "undefined"
    executionData.jobId = jobProperties?.get('id') ?: "undefined"
    executionData.jobName = jobProperties?.get('name') ?: "undefined"
    // Unlike the ids and name, the server URL and UUID have no fallback and stay null when the job
    // map lacks them.
    executionData.serverHostname = dataContext?.get('job')?.get('serverUrl')
    executionData.serverUuid = dataContext?.get('job')?.get('serverUUID')
    executionData.executionId = event.executionId
    executionData.startedAt = PagerDutyUtil.toISO8601(execution.dateStarted)
    // Completion time is never set here, so it is null even for finished executions.
    executionData.completedAt = null
    // An absent node set yields an empty list instead of null.
    executionData.nodes = event.nodes?.nodeNames?.toList() ?: []
    executionData.executingUser = event.userName
    executionData = appendStepDefinitions(executionData, event.workflow?.workflow)
    executionData = appendExecutionResults(executionData, result)

    executionData
  }

  /**
   * Numbers the workflow commands from 1 as decimal strings, e.g. three commands get stepctx "1",
   * "2", "3". A null workflow or one with no commands gives an empty list.
   */
  static Execution appendStepDefinitions(Execution exec, IWorkflow workflow) {
    ArrayList<ExecutionWorkflowStepExecutionItem> stepDefinitions = null
    List<StepExecutionItem> stepExecutionItems = workflow?.commands
    if (!stepExecutionItems) {
      stepDefinitions = []
    } else {
      ArrayList<ExecutionWorkflowStepExecutionItem> executionWorkflowStepExecutionItems = []
      for (int i = 1; i <= stepExecutionItems.size(); i++) {
        StepExecutionItem stepExecutionItem = stepExecutionItems.get(i - 1)
        ExecutionWorkflowStepExecutionItem item = new ExecutionWorkflowStepExecutionItem()
        item.stepctx = Integer.toString(i)
        item.type = stepExecutionItem.type
        item.label = stepExecutionItem.label
        executionWorkflowStepExecutionItems.add(item)
      }
      stepDefinitions = executionWorkflowStepExecutionItems
    }
    exec.stepDefinitions = stepDefinitions
    exec
  }

  /**
   * Accepts an entry only when its key is non-empty, its map is non-empty and the map contains a
   * "pluginName" key; other data context entries are ignored.
   */
  static final Closure<Boolean> isIncidentOutputDataContextEntry = { Map.Entry<String, Map<String, String>> entry ->
    entry.key && entry.value && entry.value.containsKey("pluginName")
  }

  /**
   * Missing keys in incidentOutputData leave the matching fields null, and status is lowercased
   * when present.
   */
  static LogFilterOutput toLogFilterOutput(String jobId, ContextView contextView, String pluginId, Map<String, String> incidentOutputData) {
    LogFilterOutput output = new LogFilterOutput()
    output.jobId = jobId
    output.stepctx = contextView.getStepNumber()
    output.nodeName = contextView.getNodeName()
    output.pluginId = pluginId
    output.pluginName = incidentOutputData?.get("pluginName")
    output.customOutput = incidentOutputData?.get("customOutput")
    output.logOutput = incidentOutputData?.get("logOutput")
    output.patternMatch = incidentOutputData?.get("patternMatch")
    output.status = incidentOutputData?.get("status")?.toLowerCase()
    // A context with a non-empty node name counts as a node step; one with no node name counts as
    // a workflow step.
    output.outputType = contextView.getNodeName() ? "node_step" : "workflow_step"
    output
  }

  // True when no output for the same step and plugin has been collected yet
  static final Closure<Boolean> shouldCollectIfNotPresent = { LogFilterOutput candidate, Collection<LogFilterOutput> collection ->
    collection.find { it.stepctx == candidate.stepctx && it.pluginId == candidate.pluginId } == null
  }

  /**
   * Adds directly to the caller's collection. The default predicate accepts every candidate, so no
   * duplicate check is made unless one is passed in.
   */
  private static void maybeCollect(
      String jobId,
      Collection<LogFilterOutput> collection,
      ContextView contextView,
      DataContext dataContext,
      Closure<Boolean> shouldCollect = { def first, def second -> true }
  ) {
    // A null or empty data context adds nothing.
    if (!dataContext) {
      return
    }

    dataContext
        .entrySet()
        .stream()
        .filter { Map.Entry<String, Map<String, String>> entry -> isIncidentOutputDataContextEntry.call(entry) }
        .forEach { Map.Entry<String, Map<String, String>> entry ->
          String pluginId = entry?.key
          Map<String, String> incidentOutputData = entry?.value
          LogFilterOutput candidate = toLogFilterOutput(jobId, contextView, pluginId, incidentOutputData)
          Boolean result = shouldCollect.call(candidate, collection)
          if (result) {
            collection.add(candidate)
          }
        }
  }

  static Collection<LogFilterOutput> toLogFilterOutputList(
      String jobId,
      MultiDataContext<ContextView, DataContext> mdc
  ) {
    ArrayList<LogFilterOutput> collection = []
    // A null context gives an empty list.
    if (!mdc) { return collection }

    // Node-step outputs go in first and without a duplicate check, so one step and plugin can
    // appear once for each node; the second pass then checks against these entries.
    mdc.getData()
        .entrySet()
        .stream()
        .filter { Map.Entry<ContextView, DataContext> entry -> entry.key.isNodeStep() }
        .forEach { Map.Entry<ContextView, DataContext> entry ->
          maybeCollect(jobId, collection, entry.key, entry.value)
        }

    // Step-only outputs are added only where no node step already reported the same step and plugin
    mdc.getData()
        .entrySet()
        .stream()
        .filter { Map.Entry<ContextView, DataContext> entry -> entry.key.isStepOnly() }
        .forEach { Map.Entry<ContextView, DataContext> entry ->
          maybeCollect(jobId, collection, entry.key, entry.value, shouldCollectIfNotPresent)
        }

    collection
  }
}
