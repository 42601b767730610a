// Maven puts no AAR on a class path. For every resolved AAR: unpack it under target/aar, jetify the ones
// built on the old support library, point the artifact at its classes.jar, then link the app's resources
// with the AARs' through Debian's aapt 1 into R.java and target/resources.ap_.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def out = new File(target, 'aar')
def handler = new DefaultArtifactHandler('aar')
handler.extension = 'aar'; handler.language = 'java'; handler.addedToClasspath = true

def usesSupportLibrary = { File jar ->
    new ZipFile(jar).withCloseable { z ->
        z.entries().toList().any { e -> e.name.endsWith('.class') && new String(z.getInputStream(e).bytes, 'ISO-8859-1').contains('android/support/') }
    }
}
def jetify = { File aar, File to ->
    def cfg = com.android.tools.build.jetifier.core.config.ConfigParser.INSTANCE.loadDefaultConfig()
    def P = com.android.tools.build.jetifier.processor.Processor
    def processor = P.Companion.createProcessor3$default(P.Companion, cfg, false, false, false, false, false, null, 126, null)
    def mapping = new com.android.tools.build.jetifier.processor.FileMapping(aar, to)
    P.transform2$default(processor, [mapping] as Set, false, false, 6, null)
}

// aapt 1 rejects a few constructs of newer AARs: rewrite them in the unpacked copy
def fixResources = { File res ->
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def text = f.getText('UTF-8')
        def fixed = text
        if (f.parentFile.name.startsWith('values')) {
            fixed = fixed.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            fixed = fixed.replaceAll(/<attr ([^>]*?)format="[^"]*" ([^>]*?name="android:)/, '<attr $1$2')
            fixed = fixed.replaceAll(/(<attr name="android:[A-Za-z]+") format="[^"]*"/, '$1')
            // an attribute listed twice in one styleable
            fixed = fixed.replaceAll(/(?s)<declare-styleable[^>]*>.*?<\/declare-styleable>/) { String block ->
                def seen = [] as Set
                block.replaceAll(/(?s)<attr ([^>]*?)name="([^"]+)"([^>]*?\/>|[^>]*?>.*?<\/attr>)\s*/) { all, pre, name, rest ->
                    seen.add(name) ? all : ''
                }
            }
        } else {
            // @id/x used before @+id/x is declared: declare it at first use
            def declared = [] as Set
            fixed = fixed.replaceAll(/@(\+?)id\/([A-Za-z0-9_]+)/) { all, plus, name ->
                if (declared.add(name)) "@+id/$name" else all
            }
        }
        if (fixed != text) f.write(fixed, 'UTF-8')
    }
}

def resArgs = []
def packages = [:]
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(out, "${a.groupId}-${a.artifactId}-${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists()) {
        dir.deleteDir(); dir.mkdirs()
        ant.unzip(src: a.file, dest: dir)
        def jar = new File(dir, 'classes.jar')
        if (jar.exists() && !(a.groupId ==~ /(androidx|com\.google)\..*/) && usesSupportLibrary(jar)) {
            def jetified = new File(out, "${a.artifactId}-${a.version}-jetified.aar")
            jetify(a.file, jetified)
            dir.deleteDir(); dir.mkdirs()
            ant.unzip(src: jetified, dest: dir)
        }
        if (new File(dir, 'res').isDirectory()) fixResources(new File(dir, 'res'))
        // the package gets an R class only when the AAR's own code reads it
        def m = new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/
        def pkg = m.find() ? m.group(1) : ''
        jar = new File(dir, 'classes.jar')
        def readsR = pkg && jar.exists() && new ZipFile(jar).withCloseable { z ->
            def r = pkg.replace('.', '/') + '/R$'
            z.entries().toList().any { e -> e.name.endsWith('.class') && new String(z.getInputStream(e).bytes, 'ISO-8859-1').contains(r) }
        }
        stamp.text = readsR ? pkg : ''
    }
    def jar = new File(dir, 'classes.jar')
    a.file = jar
    a.artifactHandler = handler
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) resArgs += ['-S', res.path]
    if (stamp.text) packages[stamp.text] = new File(dir, 'R.txt')
}

def gen = new File(project.properties['gen.dir'])
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(project.basedir, 'src/main/AndroidManifest.xml').path,
           '-S', new File(project.basedir, 'src/main/res').path] + resArgs
cmd += ['--output-text-symbols', target.path]
cmd += ['-I', project.properties['framework.res'], '-J', gen.path, '-F', new File(target, 'resources.ap_').path]
new File(project.basedir, 'src/main/assets').with { if (it.isDirectory()) cmd += ['-A', it.path] }
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(System.out, err)
if (proc.waitFor() != 0) {
    System.err.println(err)
    throw new RuntimeException('aapt failed')
}

// each AAR whose code reads its R gets one holding its own symbols, with the ids just linked
def symbols = [:]
new File(target, 'R.txt').eachLine { l -> def p = l.split(' ', 4); symbols[p[1] + ' ' + p[2]] = p }
packages.each { pkg, rtxt ->
    def byType = new TreeMap().withDefault { [] as LinkedHashSet }
    rtxt.eachLine { l -> def p = l.split(' ', 4); def s = symbols[p[1] + ' ' + p[2]]; if (s) byType[s[1]] << s }
    def java = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
    byType.each { type, list ->
        java << "  public static final class ${type} {\n"
        list.each { p -> java << "    public static final ${p[0]} ${p[2]} = ${p[3]};\n" }
        java << "  }\n"
    }
    def f = new File(gen, pkg.replace('.', '/') + '/R.java')
    f.parentFile.mkdirs()
    f.text = java << "}\n"
}
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(project.basedir, 'stubs').path)

