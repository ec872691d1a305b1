// Android build steps that Maven has no plugin for here, run by gmavenplus before the compile:
// 1. each .aar dependency is unpacked; its classes.jar becomes the artifact's file (so the Kotlin
//    compile and Surefire see it), its res/ (fixed for Debian's older aapt) and manifest are kept;
// 2. Debian's aapt makes the R classes of the app and of every library, and the resource table
//    (the R classes and the stand-ins in stubs/ are added as source roots);
// 3. Robolectric's test_config.properties points at the manifest and that resource table.
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def aars = new File(target, 'aars')
def libRes = []
def libPackages = []

project.artifacts.findAll { it.type == 'aar' }.each { artifact ->
    def dir = new File(aars, "${artifact.groupId}-${artifact.artifactId}-${artifact.version}")
    def classes = new File(dir, 'classes.jar')
    if (!new File(dir, '.done').exists()) {
        dir.deleteDir()
        dir.mkdirs()
        def zip = new ZipFile(artifact.file)
        zip.entries().each { entry ->
            if (entry.directory) return
            if (!(entry.name == 'classes.jar' || entry.name == 'AndroidManifest.xml' || entry.name.startsWith('res/'))) return
            def out = new File(dir, entry.name)
            out.parentFile.mkdirs()
            out.bytes = zip.getInputStream(entry).bytes
        }
        zip.close()
        if (!classes.exists()) {
            // an aar without classes: an empty jar keeps the classpath valid
            new java.util.jar.JarOutputStream(new FileOutputStream(classes)).close()
        }
        if (new File(dir, 'res').exists()) new File(dir, 'res').eachFileRecurse { file ->
            if (!file.name.endsWith('.xml')) return
            def text = file.getText('UTF-8')
            def fixed = text
            if (file.parentFile.name.startsWith('values')) {
                fixed = fixed.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                fixed = fixed.replaceAll(/<id name="([^"]+)">\s*<\/id>/, '<item type="id" name="$1"/>')
            }
            fixed = fixed.replaceAll(/<attr name="android:lStar"\s*\/>/, '')
            fixed = fixed.replaceAll(/\s*android:lStar="[^"]*"/, '')
            if (fixed != text) file.setText(fixed, 'UTF-8')
        }
        new File(dir, '.done').text = 'ok'
    }
    artifact.file = classes
    def handler = new org.apache.maven.artifact.handler.DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    handler.language = 'java'
    artifact.artifactHandler = handler
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) libRes << res
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) {
        def pkg = (manifest.getText('UTF-8') =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null }
        if (pkg && !libPackages.contains(pkg)) libPackages << pkg
    }
}

// R classes and resource table
def gen = new File(target, 'generated-sources/r')
gen.deleteDir()
gen.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-S', new File(base, 'src/main/res').path]
libRes.each { cmd += ['-S', it.path] }
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen.path, '-F', apk.path]
if (libPackages) cmd += ['--extra-packages', libPackages.join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)

// Robolectric's configuration
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}
android_merged_assets=${new File(base, 'src/main/assets').path}
android_resource_apk=${apk.path}
android_custom_package=com.zaltavik
"""
