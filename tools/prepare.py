#!/usr/bin/env python3
"""Prepares what Maven can't: fetches the pinned Android libraries (AARs and jars) named as
system-scoped dependencies in pom.xml, unpacks each AAR's classes.jar to the path the pom names,
rewrites the libraries' resources so that Debian's aapt (v1, API 29 framework) can link them,
merges the libraries' manifests into the app's, links all resources with aapt into R.java files
and a resource package, and writes Robolectric's test_config.properties."""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
POM_NS = '{http://maven.apache.org/POM/4.0.0}'
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
APP_PACKAGE = 'com.selvavex'
GIVEN_R = {'androidx.cardview'}  # the first commit holds this R.java: aapt must not write another


def libraries():
    pom = ET.parse(os.path.join(ROOT, 'pom.xml')).getroot()
    for d in pom.iter(POM_NS + 'dependency'):
        path = d.findtext(POM_NS + 'systemPath') or ''
        m = re.search(r'target/libs/(aar|jar)/', path)
        if m:
            yield dict(g=d.findtext(POM_NS + 'groupId'), a=d.findtext(POM_NS + 'artifactId'),
                       v=d.findtext(POM_NS + 'version'), c=d.findtext(POM_NS + 'classifier'),
                       kind=m.group(1), path=path.replace('${project.basedir}', ROOT))


def fetch(libs):
    todo = [l for l in libs if not os.path.exists(l['path'])]
    if not todo:
        return
    deps = ''.join(
        '<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type>%s'
        '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
        '</dependency>' % (l['g'], l['a'], l['v'], l['kind'],
                           '<classifier>%s</classifier>' % l['c'] if l['c'] else '') for l in todo)
    fetch_dir = os.path.join(T, 'fetch')
    os.makedirs(fetch_dir, exist_ok=True)
    with open(os.path.join(fetch_dir, 'pom.xml'), 'w') as f:
        f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                '<groupId>fetch</groupId><artifactId>fetch</artifactId><version>1</version>'
                '<dependencies>%s</dependencies></project>' % deps)
    out = os.path.join(fetch_dir, 'out')
    subprocess.run(['mvn', '-q', '-B', '-f', os.path.join(fetch_dir, 'pom.xml'),
                    'dependency:copy-dependencies', '-DoutputDirectory=' + out], check=True)
    for l in todo:
        name = '%s-%s%s.%s' % (l['a'], l['v'], '-' + l['c'] if l['c'] else '', l['kind'])
        src = os.path.join(out, name)
        os.makedirs(os.path.dirname(l['path']), exist_ok=True)
        if l['kind'] == 'jar':
            shutil.copy(src, l['path'])
            continue
        unpacked = os.path.join(T, 'aar', l['a'])
        shutil.rmtree(unpacked, ignore_errors=True)
        with zipfile.ZipFile(src) as z:
            z.extractall(unpacked)
        classes = os.path.join(unpacked, 'classes.jar')
        if os.path.exists(classes):
            shutil.copy(classes, l['path'])
        else:  # an AAR without code still gets an (empty) jar, since the pom names one
            zipfile.ZipFile(l['path'], 'w').close()


# ---- resource rewrites that let aapt v1 with the API 29 framework link the libraries' res/ ----
def qualifier_too_new(folder):
    m = re.search(r'-v(\d+)', folder)
    return m and int(m.group(1)) >= 30


def rewrite_values(text, macros):
    text = re.sub(r'<!--.*?-->', '', text, flags=re.S)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        body, seen, out = m.group(2), set(), []
        for attr in re.finditer(r'<attr\b[^>]*?(/>|>.*?</attr>)', body, re.S):
            a = attr.group(0)
            name = re.search(r'name="([^"]+)"', a).group(1)
            if name in seen:
                continue
            seen.add(name)
            if name.startswith('android:'):
                a = re.sub(r'\s+format="[^"]*"', '', a)
            out.append(a)
        return m.group(1) + '\n'.join(out) + '</declare-styleable>'
    text = re.sub(r'(<declare-styleable\b[^>]*>)(.*?)</declare-styleable>', styleable, text, flags=re.S)
    return text


def copy_res(src, dst, macros):
    for folder in sorted(os.listdir(src)):
        if qualifier_too_new(folder):
            continue
        for f in os.listdir(os.path.join(src, folder)):
            p = os.path.join(src, folder, f)
            os.makedirs(os.path.join(dst, folder), exist_ok=True)
            q = os.path.join(dst, folder, f)
            if not f.endswith('.xml'):
                shutil.copy(p, q)
                continue
            text = open(p, encoding='utf-8').read()
            for name, value in macros.items():
                text = text.replace('@macro/' + name, value)
            if folder.startswith('values'):
                text = rewrite_values(text, macros)
            else:
                text = re.sub(r'"@id/', '"@+id/', text)
            open(q, 'w', encoding='utf-8').write(text)


def library_resources(libs):
    macros = {}
    aars = [os.path.join(T, 'aar', l['a']) for l in libs if l['kind'] == 'aar']
    for a in aars:
        for p in glob.glob(os.path.join(a, 'res', 'values*', '*.xml')):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(p, encoding='utf-8').read()):
                macros[m.group(1)] = m.group(2).strip()
    res_dirs, packages, manifests = [], [], []
    for a in aars:
        man = os.path.join(a, 'AndroidManifest.xml')
        if os.path.exists(man):
            manifests.append(man)
        if not os.path.isdir(os.path.join(a, 'res')) or not os.listdir(os.path.join(a, 'res')):
            continue
        dst = os.path.join(T, 'aar-res', os.path.basename(a))
        shutil.rmtree(dst, ignore_errors=True)
        copy_res(os.path.join(a, 'res'), dst, macros)
        res_dirs.append(dst)
        package = ET.parse(man).getroot().get('package')
        if package not in GIVEN_R:
            packages.append(package)
    return res_dirs, packages, manifests


def merge_manifests(manifests):
    """Adds the libraries' components and permissions to the app's manifest, as Android's
    manifest merger does."""
    ET.register_namespace('android', ANDROID_NS)
    ET.register_namespace('tools', 'http://schemas.android.com/tools')
    app = ET.parse(os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'))
    root = app.getroot()
    application = root.find('application')
    names = {e.get('{%s}name' % ANDROID_NS) for e in root.iter()}
    components = {e.get('{%s}name' % ANDROID_NS): e for e in application}
    for man in manifests:
        text = open(man, encoding='utf-8').read().replace('${applicationId}', APP_PACKAGE)
        lib = ET.fromstring(text)
        for e in lib:
            if e.tag in ('uses-permission', 'permission') and e.get('{%s}name' % ANDROID_NS) not in names:
                root.insert(0, e)
                names.add(e.get('{%s}name' % ANDROID_NS))
        lib_app = lib.find('application')
        if lib_app is None:
            continue
        for e in lib_app:
            name = e.get('{%s}name' % ANDROID_NS)
            if name in components:  # the same component from several libraries: join their children
                known = {c.get('{%s}name' % ANDROID_NS) for c in components[name]}
                components[name].extend(c for c in e if c.get('{%s}name' % ANDROID_NS) not in known)
                continue
            components[name] = e
            application.append(e)
    out = os.path.join(T, 'merged', 'AndroidManifest.xml')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    app.write(out, encoding='utf-8', xml_declaration=True)
    return out


def link(libs):
    res_dirs, packages, manifests = library_resources(libs)
    manifest = merge_manifests(manifests)
    gen = os.path.join(T, 'generated-sources', 'aapt')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    assets = os.path.join(T, 'assets')
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)
    for l in libs:
        a = os.path.join(T, 'aar', l['a'], 'assets')
        if l['kind'] == 'aar' and os.path.isdir(a):
            shutil.copytree(a, assets, dirs_exist_ok=True)
    apk = os.path.join(T, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-J', gen, '-F', apk, '-A', assets,
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['--extra-packages', ':'.join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    config = os.path.join(T, 'test-config', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, apk, APP_PACKAGE))


def main():
    libs = list(libraries())
    fetch(libs)
    link(libs)


if __name__ == '__main__':
    main()
