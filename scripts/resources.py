#!/usr/bin/env python3
"""Prepares the Android side of the build, between Maven's unpacking of the AARs and javac.

1. Puts each AAR's classes.jar (and libs/*.jar) into the class output folder, so that javac,
   Kotlin and Surefire find the library classes (Maven puts no AAR on a class path).
2. Copies each AAR's res/ to a form that Debian's aapt reads (see fix_values and fix_layout).
3. Runs aapt over the app's res/ and the AARs' res/: R.java for the app and for each library
   package (one run, so that library code and resources agree), and the compiled resources.
4. Writes com/android/tools/test_config.properties, which hands those resources to Robolectric.

Usage: resources.py TARGET_DIR   (Maven calls it with ${project.build.directory})
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.evdenor.xnappsalesng.khz'
top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(top, 'target'))


def unpack_aars(aar_files, aars):
    """Unzips each AAR that Maven copied to aar_files into a folder of its own under aars."""
    for f in sorted(os.listdir(aar_files)):
        folder = os.path.join(aars, f[:-len('.aar')])
        if f.endswith('.aar') and not os.path.isdir(folder):
            with zipfile.ZipFile(os.path.join(aar_files, f)) as z:
                z.extractall(folder)


def unpack_classes(aars, out):
    os.makedirs(out, exist_ok=True)
    for name in sorted(os.listdir(aars)):
        folder = os.path.join(aars, name)
        jars = [os.path.join(folder, 'classes.jar')]
        libs = os.path.join(folder, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry.endswith('.class') and not entry.startswith('META-INF/'):
                            z.extract(entry, out)


def api_level(folder):
    m = re.search(r'-v(\d+)', folder)
    return int(m.group(1)) if m else 0


def fix_values(text):
    text = re.sub(r'<id\s+name=', '<item type="id" name=', text)
    text = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r'\1/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = text.replace('<attr name="android:lStar"/>', '')  # API 31: not in Debian's framework
    macros = dict(re.findall(r'<macro\s+name="([^"]+)"\s*>([^<]*)</macro>', text))
    text = re.sub(r'\s*<macro\s+name="[^"]+"\s*>[^<]*</macro>', '', text)
    return text, macros


def dedupe_styleable_attrs(text):
    def one(m):
        seen, lines = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr\b[^>]*\bname="([^"]+)"[^>]*/>', line)
            if a and a.group(1) in seen:
                continue
            if a:
                seen.add(a.group(1))
            lines.append(line)
        return '\n'.join(lines)
    return re.sub(r'<declare-styleable.*?</declare-styleable>', one, text, flags=re.S)


def copy_res(src, dst):
    """Copies an AAR's res/ to dst in the form aapt 1 reads."""
    macros, files = {}, []
    for folder in sorted(os.listdir(src)):
        if api_level(folder) >= 30:
            continue
        for f in sorted(os.listdir(os.path.join(src, folder))):
            path = os.path.join(src, folder, f)
            data = open(path, 'rb').read()
            if f.endswith('.xml'):
                text = data.decode('utf-8')
                if folder.startswith('values'):
                    text, found = fix_values(text)
                    macros.update(found)
                    text = dedupe_styleable_attrs(text)
                else:
                    text = re.sub(r'"@id/', '"@+id/', text)
                files.append((os.path.join(dst, folder, f), text))
            else:
                files.append((os.path.join(dst, folder, f), data))
    for path, content in files:
        os.makedirs(os.path.dirname(path), exist_ok=True)
        if isinstance(content, str):
            for name, value in macros.items():
                content = content.replace('@macro/' + name, value.strip())
            open(path, 'w', encoding='utf-8').write(content)
        else:
            open(path, 'wb').write(content)


def alias_lstar(gen):
    """androidx.core reads R.styleable.ColorStateListItem_android_lStar, an API 31 attribute that
    the framework aapt links against lacks: point it at the library's own lStar attribute."""
    for folder, _, names in os.walk(gen):
        for name in names:
            path = os.path.join(folder, name)
            text = open(path, encoding='utf-8').read()
            m = re.search(r'public static final int ColorStateListItem_lStar\s*=\s*(\d+);', text)
            if m:
                text = text.replace(m.group(0), m.group(0) + '\n        public static final int '
                                    'ColorStateListItem_android_lStar = %s;' % m.group(1))
                open(path, 'w', encoding='utf-8').write(text)


def main():
    aars = os.path.join(target, 'aars')
    unpack_aars(os.path.join(target, 'aar-files'), aars)
    unpack_classes(aars, os.path.join(target, 'classes'))
    unpack_aars(os.path.join(target, 'test-aar-files'), os.path.join(target, 'test-aars'))
    unpack_classes(os.path.join(target, 'test-aars'), os.path.join(target, 'test-classes'))
    res_dirs, packages = [os.path.join(top, 'src/main/res')], []
    fixed = os.path.join(target, 'aar-res')
    shutil.rmtree(fixed, ignore_errors=True)
    for name in sorted(os.listdir(aars)):
        folder = os.path.join(aars, name)
        res = os.path.join(folder, 'res')
        manifest = os.path.join(folder, 'AndroidManifest.xml')
        if not os.path.isdir(res) or not os.listdir(res) or not os.path.isfile(manifest):
            continue
        package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
        copy_res(res, os.path.join(fixed, name))
        res_dirs.append(os.path.join(fixed, name))
        if package not in packages:
            packages.append(package)
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(top, 'src/main/AndroidManifest.xml'), '-I', FRAMEWORK,
           '-J', gen, '-F', apk, '--extra-packages', ':'.join(packages)]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(top, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    subprocess.run(cmd, check=True)
    alias_lstar(gen)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_merged_manifest=%s\n' % os.path.join(top, 'src/main/AndroidManifest.xml'))
        if os.path.isdir(assets):
            f.write('android_merged_assets=%s\n' % assets)
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    main()
