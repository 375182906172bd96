/*
 * Stand-in of the automation server's part in running a plug-in (not the real server): it finds the
 * plug-in by service and provider name, hands it its configuration, builds its context, calls its entry
 * method and prints what came back.
 *
 * Runner <service> <provider> [name=value ...] [-P name=value] [-F name=value] [-N attr=value]
 *        [-D group.key=value] [-G name=value] [--keys dir] [--project name] [--log line] [--trigger name]
 *        [--filter provider]
 *
 *   name=value   a configuration property of the plug-in (and of its plug-in group)
 *   -P / -F      a project / framework property; -N an attribute of the target node;
 *   -D           a data context entry; -G a property of the plug-in group alone
 *   --keys       the key storage folder (default: keys); the key keys/a/b is the file a/b in it
 *   --log        a log line for a LogFilter (repeatable; default: the lines of stdin)
 *   --trigger    the notification trigger, and the job result of an ExecutionLifecycle run (default: success)
 *   --filter     the LogFilter plug-in of the job's step in an ExecutionLifecycle run (configured like the plug-in)
 */
package stubs.runner

import com.dtolabs.bradaria.core.audit.AuditEvent
import com.dtolabs.bradaria.core.common.Framework
import com.dtolabs.bradaria.core.common.INodeEntry
import com.dtolabs.bradaria.core.common.NodeEntryImpl
import com.dtolabs.bradaria.core.common.NodeSetImpl
import com.dtolabs.bradaria.core.data.BaseDataContext
import com.dtolabs.bradaria.core.data.DataContext
import com.dtolabs.bradaria.core.data.MultiDataContext
import com.dtolabs.bradaria.core.dispatcher.ContextView
import com.dtolabs.bradaria.core.execution.PreparedExecutionReference
import com.dtolabs.bradaria.core.execution.StatusResult
import com.dtolabs.bradaria.core.execution.StepExecutionItem
import com.dtolabs.bradaria.core.execution.workflow.IWorkflow
import com.dtolabs.bradaria.core.execution.workflow.WorkflowExecutionItem
import com.dtolabs.bradaria.core.execution.workflow.WorkflowExecutionResult
import com.dtolabs.bradaria.core.execution.workflow.steps.StepExecutionResult
import com.dtolabs.bradaria.core.jobs.JobEventResult
import com.dtolabs.bradaria.core.jobs.JobExecutionEvent
import com.dtolabs.bradaria.core.jobs.JobReference
import com.dtolabs.bradaria.core.execution.ConsoleLogger
import com.dtolabs.bradaria.core.execution.ExecutionContextImpl
import com.dtolabs.bradaria.core.execution.workflow.DataOutput
import com.dtolabs.bradaria.core.execution.workflow.SharedOutputContext
import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.logging.LogEventControl
import com.dtolabs.bradaria.core.logging.LogLevel
import com.dtolabs.bradaria.core.logging.PluginLoggingContext
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.AcceptsServices
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.storage.StorageTree
import com.dtolabs.bradaria.core.storage.keys.FileKeyStorageTree
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.config.Group
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import org.bradaria.app.spi.Services

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.nio.file.Files
import java.nio.file.Paths

class Runner {
    final PrintStream out
    final Map<String, String> config = [:]
    final Map<String, String> groupConfig = [:]
    final Properties frameworkProps = new Properties()
    final Map<String, String> projectProps = [:]
    final Map<String, String> nodeAttrs = [:]
    final BaseDataContext data = new BaseDataContext()
    final List<String> logLines = []
    String keysDir = 'keys'
    String project = 'demo'
    String trigger = 'success'
    String filter

    Runner(PrintStream out) {
        this.out = out
    }

    static void main(String[] args) {
        System.exit(run(args, System.out))
    }

    /** Runs one plug-in and returns the exit code: 0 on success, 1 on failure, 2 on a usage error. */
    static int run(String[] args, PrintStream out) {
        if (args.length < 2) {
            out.println('usage: Runner <service> <provider> [name=value ...] [-P|-F|-N|-D|-G name=value] ' +
                    '[--keys dir] [--project name] [--log line] [--trigger name]')
            return 2
        }
        Runner runner = new Runner(out)
        runner.parse(args.drop(2) as List<String>)
        return runner.execute(args[0], args[1])
    }

    void parse(List<String> args) {
        // framework.server.name is fixed to localhost unless a later -F pair replaces it, whereas
        // a host takes it from its own framework configuration.
        frameworkProps.setProperty('framework.server.name', 'localhost')
        for (int i = 0; i < args.size(); i++) {
            String arg = args[i]
            if (arg.startsWith('-')) {
                String value = args[++i]
                switch (arg) {
                    case '-P': put(projectProps, value); break
                    case '-F': put(frameworkProps, value); break
                    case '-N': put(nodeAttrs, value); break
                    case '-G': put(groupConfig, value); break
                    case '-D':
                        def (key, val) = split(value)
                        int dot = key.indexOf('.')
                        data.computeIfAbsent(key.substring(0, dot)) { [:] }.put(key.substring(dot + 1), val)
                        break
                    case '--keys': keysDir = value; break
                    case '--project': project = value; break
                    case '--log': logLines << value; break
                    case '--trigger': trigger = value; break
                    case '--filter': filter = value; break
                    default: throw new IllegalArgumentException("Unknown option: ${arg}")
                }
            } else {
                put(config, arg)
            }
        }
    }

    private static List<String> split(String pair) {
        int eq = pair.indexOf('=')
        if (eq < 1) {
            throw new IllegalArgumentException("Expected name=value: ${pair}")
        }
        [pair.substring(0, eq), pair.substring(eq + 1)]
    }

    private static void put(Map target, String pair) {
        def (key, value) = split(pair)
        target.put(key, value)
    }

    /** Finds the class that carries @Plugin with this service and provider name. */
    static Class findPlugin(String service, String provider) {
        ClassLoader loader = Runner.classLoader
        List<Class> found = []
        // every class of the build is compiled into the folder that holds this runner
        [Paths.get(Runner.protectionDomain.codeSource.location.toURI())].each { root ->
            if (!Files.isDirectory(root)) {
                return
            }
            Files.walk(root).withCloseable { stream ->
                stream.filter { it.toString().endsWith('.class') && !it.fileName.toString().contains('$') }.each { file ->
                    String name = root.relativize(file).toString().replace(File.separator, '.') - ~/\.class$/
                    try {
                        Class c = Class.forName(name, false, loader)
                        Plugin plugin = c.getAnnotation(Plugin)
                        if (plugin && plugin.service() == service && plugin.name() == provider) {
                            found << c
                        }
                    } catch (Throwable ignored) {
                        // a class that cannot be loaded is no plug-in of this run
                    }
                }
            }
        }
        if (!found) {
            throw new IllegalArgumentException("No ${service} plug-in named ${provider}")
        }
        // where two classes register one name (gcp.plugin beside gcp), the one taking its plug-in group is the fuller
        found.sort { ConfiguredBy.isAssignableFrom(it) ? 0 : 1 }.first()
    }

    KeyStorageTree keyStorage() {
        new FileKeyStorageTree(Paths.get(keysDir).toAbsolutePath())
    }

    Services services() {
        KeyStorageTree keys = keyStorage()
        return new Services() {
            def <T> T getService(Class<T> type) {
                type.isAssignableFrom(FileKeyStorageTree) ? (T) keys : null
            }
        }
    }

    Framework framework() {
        Framework framework = new Framework(frameworkProps)
        framework.getProjectProperties(project).putAll(projectProps)
        framework
    }

    /** The value of a property: the instance value, else the mapped project or framework property, else the default. */
    String resolve(String name, Map<String, String> instance, Description description, String defaultValue) {
        if (instance.containsKey(name)) {
            return instance[name]
        }
        String projectKey = description?.propertiesMapping?.get(name)
        if (projectKey && projectProps.containsKey(projectKey)) {
            return projectProps[projectKey]
        }
        String frameworkKey = description?.fwkPropertiesMapping?.get(name)
        if (frameworkKey && frameworkProps.containsKey(frameworkKey)) {
            return frameworkProps.getProperty(frameworkKey)
        }
        defaultValue ?: null
    }

    Description describe(Object plugin, String provider) {
        if (plugin instanceof Describable) {
            return plugin.description
        }
        if (plugin instanceof DescriptionBuilder.Collaborator) {
            DescriptionBuilder builder = DescriptionBuilder.builder().name(provider)
            plugin.buildWith(builder)
            return builder.build()
        }
        null
    }

    static List<Field> fields(Class type) {
        List<Field> all = []
        for (Class c = type; c && c != Object; c = c.superclass) {
            all.addAll(c.declaredFields.findAll { !Modifier.isStatic(it.modifiers) })
        }
        all
    }

    /** Sets the @PluginProperty fields of an object and returns the resolved values by property name. */
    Map<String, Object> configure(Object target, Map<String, String> instance, Description description) {
        Map<String, Object> values = [:]
        description?.properties?.each { property ->
            String value = resolve(property.name, instance, description, property.defaultValue)
            if (value != null) {
                values[property.name] = value
            }
        }
        fields(target.class).each { field ->
            PluginProperty annotation = field.getAnnotation(PluginProperty)
            if (!annotation) {
                return
            }
            String name = annotation.name() ?: field.name
            String value = resolve(name, instance, description, annotation.defaultValue())
            if (value == null) {
                return
            }
            values[name] = value
            field.accessible = true
            field.set(target, convert(value, field.type))
        }
        instance.each { k, v -> values.putIfAbsent(k, v) }
        values
    }

    static Object convert(String value, Class type) {
        switch (type) {
            case [Boolean, boolean]: return Boolean.valueOf(value)
            case [Integer, int]: return Integer.valueOf(value)
            case [Long, long]: return Long.valueOf(value)
            case List: return value.split(',').collect { it.trim() }
            case Set: return value.split(',').collect { it.trim() } as Set
            default: return value
        }
    }

    /** Hands a @Group or ConfiguredBy plug-in its configured plug-in group. */
    void configureGroup(Object plugin) {
        Class groupType = plugin.class.getAnnotation(Group)?.value()
        if (!groupType && plugin instanceof ConfiguredBy) {
            groupType = ConfiguredBy.isAssignableFrom(plugin.class) ? plugin.class.genericInterfaces
                    .find { it instanceof java.lang.reflect.ParameterizedType && it.rawType == ConfiguredBy }
                    ?.actualTypeArguments?.getAt(0) as Class : null
        }
        if (!groupType) {
            return
        }
        Object group = groupType.getDeclaredConstructor().newInstance()
        configure(group, config + groupConfig, describe(group, groupType.simpleName))
        if (plugin instanceof ConfiguredBy) {
            plugin.setPluginGroup(group)
        } else if (plugin.metaClass.respondsTo(plugin, 'setPluginGroup', groupType)) {
            plugin.setPluginGroup(group)
        }
    }

    INodeEntry targetNode() {
        NodeEntryImpl node = new NodeEntryImpl(nodeAttrs.hostname ?: 'localhost', nodeAttrs.nodename ?: 'localhost')
        nodeAttrs.each { k, v ->
            if (k == 'tags') {
                node.tags = v.split(',').collect { it.trim() } as Set
            } else {
                node.setAttribute(k, v)
            }
        }
        node
    }

    int execute(String service, String provider) {
        Class type = findPlugin(service, provider)
        Object plugin = type.getDeclaredConstructor().newInstance()
        ConsoleLogger logger = new ConsoleLogger(out)
        DataOutput output = new DataOutput()
        Framework framework = framework()
        INodeEntry node = targetNode()
        NodeSetImpl nodes = new NodeSetImpl()
        nodes.putNode(new NodeEntryImpl('localhost', framework.frameworkNodeName))
        nodes.putNode(node)
        data.computeIfAbsent('job') { [:] }.putIfAbsent('project', project)
        // The user is always admin here, whereas a host runs the execution as the user who started
        // it.
        def executionContext = ExecutionContextImpl.builder().frameworkProject(project).user('admin')
                .framework(framework).nodes(nodes).logger(logger).storageTree(keyStorage())
                .dataContext(data).outputContext(output).build()

        if (plugin instanceof AcceptsServices) {
            plugin.services = services()
        }
        configureGroup(plugin)
        Map<String, Object> configuration = configure(plugin, config, describe(plugin, provider))

        try {
            switch (service) {
                case 'WorkflowStep':
                    // The step number is always 1 here, whereas a host passes the step's position
                    // in the workflow.
                    plugin.executeStep(PluginStepContext.of(executionContext, 1), configuration)
                    break
                case 'WorkflowNodeStep':
                    plugin.executeNodeStep(PluginStepContext.of(executionContext, 1), configuration, node)
                    break
                case 'ResourceModelSource':
                    Properties properties = new Properties()
                    configuration.each { k, v -> properties.setProperty(k, String.valueOf(v)) }
                    properties.setProperty('project', project)
                    def source = plugin.metaClass.respondsTo(plugin, 'createResourceModelSource', Services, Properties) ?
                            plugin.createResourceModelSource(services(), properties) :
                            plugin.createResourceModelSource(properties)
                    source.nodes.each { INodeEntry entry ->
                        out.println("Node: ${entry.nodename} ${entry.attributes} tags=${entry.tags}")
                    }
                    break
                case 'OptionValues':
                    plugin.getOptionValues(configuration).each { option ->
                        out.println("Option: ${option.name} = ${option.value}")
                    }
                    break
                case 'Notification':
                    Map executionData = [:]
                    data.each { group, values -> executionData.putAll(group == 'execution' ? values : [(group): values]) }
                    def sent = plugin.postNotification(trigger, executionData, configuration)
                    out.println("Notification sent: ${sent}")
                    if (!sent) {
                        out.println('Result: FAILURE')
                        return 1
                    }
                    break
                case 'NodeHealth':
                    def health = plugin.getNodeHealth(project, node, services())
                    out.println("Health: ${health}")
                    break
                case 'LogFilter':
                    runLogFilter(plugin, logger, output)
                    break
                case 'ExecutionLifecycle':
                    runLifecycle(plugin, logger, output, executionContext, nodes)
                    break
                case 'AuditEventListener':
                    plugin.init()
                    plugin.onEvent(new AuditEvent(data.event ?: [:]))
                    break
                default:
                    throw new IllegalArgumentException("Unknown service: ${service}")
            }
        } catch (StepException e) {
            printOutput(output)
            out.println("Result: FAILURE reason=${e.failureReason} message=${e.message}")
            return 1
        } catch (Exception e) {
            printOutput(output)
            out.println("Result: FAILURE reason=${e.class.simpleName} message=${e.message}")
            return 1
        }
        printOutput(output)
        out.println('Result: SUCCESS')
        0
    }

    void runLogFilter(Object plugin, ConsoleLogger logger, DataOutput output, boolean success = true) {
        DataContext dataContext = data
        PluginLoggingContext context = new PluginLoggingContext() {
            SharedOutputContext getOutputContext() { output }
            DataContext getDataContext() { dataContext }
            void log(int level, String message) { logger.log(level, message) }
            void log(int level, String message, Map meta) { logger.log(level, message, meta) }
        }
        List<String> lines = logLines ?: System.in.newReader().readLines()
        plugin.init(context)
        lines.each { line ->
            LogEventControl event = new LogEventControl('log', LogLevel.NORMAL, line)
            plugin.handleEvent(context, event)
            if (!event.quelled) {
                out.println("Log: ${event.message}")
            }
        }
        plugin.complete(context, { -> success } as StatusResult)
    }

    /**
     * Runs a one-step job around the plug-in as the host does: beforeJobStarts, the step's log lines through the
     * --filter log filter (its output is the step's shared output), then afterJobEnds with the result. The job's
     * data comes from -D job.*, its options from -D option.*, the execution metadata from -D metadata.*.
     */
    void runLifecycle(Object plugin, ConsoleLogger logger, DataOutput output, Object executionContext, NodeSetImpl nodes) {
        boolean success = trigger != 'failure'
        Map<String, String> job = data.job
        StepExecutionItem step = [getType: { 'exec' }, getLabel: { 'step 1' }] as StepExecutionItem
        JobExecutionEvent event = new JobExecutionEvent(executionContext: executionContext, executionLogger: logger,
                executionId: job.execid ?: '1', options: data.option ?: [:], nodes: nodes, userName: 'admin',
                execution: new PreparedExecutionReference({ job.id } as JobReference, new Date(), data.metadata ?: [:]),
                workflow: { { -> [step] } as IWorkflow } as WorkflowExecutionItem)
        out.println("Before job: successful=${plugin.beforeJobStarts(event)?.successful}")
        if (filter) {
            Object logFilter = findPlugin('LogFilter', filter).getDeclaredConstructor().newInstance()
            configureGroup(logFilter)
            configure(logFilter, config, describe(logFilter, filter))
            runLogFilter(logFilter, logger, output, success)
        }
        Map failures = success ? [:] : [(targetNode().nodename): [[isSuccess: { false }, getFailureMessage: { 'step failed' },
                getFailureReason: { null }] as StepExecutionResult]]
        MultiDataContext shared = new MultiDataContext([(ContextView.step(1)): new BaseDataContext(output.data)])
        event.result = new JobEventResult(false, new WorkflowExecutionResult(success, failures, shared))
        out.println("After job: successful=${plugin.afterJobEnds(event)?.successful}")
    }

    void printOutput(DataOutput output) {
        output.data.each { group, values ->
            values.each { key, value -> out.println("Output: ${group}.${key} = ${value}") }
        }
    }
}
