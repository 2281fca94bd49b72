#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (see pom.xml).

1. Copies src/main/java into target/buildsrc, leaving out the files named in
   build/not-yet-built.txt (first-commit files that do not build yet).
2. Unpacks the classes of the AAR dependencies onto the class paths.
3. Compiles the AARs' and the app's resources with aapt2, links them against
   Debian's framework-res.apk and writes R (one R, package org.lorletix.cytrituu,
   plus the R of each AAR package) and target/resources.ap_ for Robolectric.
4. Writes the resource-name holders (app.base.ViewIds, LayoutIds, ColorRes,
   DrawableRes and the anim holders) with the names their callers read, from R.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'target')
SRC = os.path.join(ROOT, 'src/main/java')
BUILD_SRC = os.path.join(TARGET, 'buildsrc')
GEN = os.path.join(TARGET, 'generated-sources/r')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'org.lorletix.cytrituu'

# framework resources newer than Debian's framework-res.apk (API 29) that AndroidX names
SYSTEM_COLORS = '''
system_accent1_0=0x01060037 system_accent1_10=0x01060038 system_accent1_100=0x0106003a
system_accent1_1000=0x01060043 system_accent1_200=0x0106003b system_accent1_300=0x0106003c
system_accent1_400=0x0106003d system_accent1_50=0x01060039 system_accent1_500=0x0106003e
system_accent1_600=0x0106003f system_accent1_700=0x01060040 system_accent1_800=0x01060041
system_accent1_900=0x01060042 system_accent2_0=0x01060044 system_accent2_10=0x01060045
system_accent2_100=0x01060047 system_accent2_1000=0x01060050 system_accent2_200=0x01060048
system_accent2_300=0x01060049 system_accent2_400=0x0106004a system_accent2_50=0x01060046
system_accent2_500=0x0106004b system_accent2_600=0x0106004c system_accent2_700=0x0106004d
system_accent2_800=0x0106004e system_accent2_900=0x0106004f system_accent3_0=0x01060051
system_accent3_10=0x01060052 system_accent3_100=0x01060054 system_accent3_1000=0x0106005d
system_accent3_200=0x01060055 system_accent3_300=0x01060056 system_accent3_400=0x01060057
system_accent3_50=0x01060053 system_accent3_500=0x01060058 system_accent3_600=0x01060059
system_accent3_700=0x0106005a system_accent3_800=0x0106005b system_accent3_900=0x0106005c
system_neutral1_0=0x0106001d system_neutral1_10=0x0106001e system_neutral1_100=0x01060020
system_neutral1_1000=0x01060029 system_neutral1_200=0x01060021 system_neutral1_300=0x01060022
system_neutral1_400=0x01060023 system_neutral1_50=0x0106001f system_neutral1_500=0x01060024
system_neutral1_600=0x01060025 system_neutral1_700=0x01060026 system_neutral1_800=0x01060027
system_neutral1_900=0x01060028 system_neutral2_0=0x0106002a system_neutral2_10=0x0106002b
system_neutral2_100=0x0106002d system_neutral2_1000=0x01060036 system_neutral2_200=0x0106002e
system_neutral2_300=0x0106002f system_neutral2_400=0x01060030 system_neutral2_50=0x0106002c
system_neutral2_500=0x01060031 system_neutral2_600=0x01060032 system_neutral2_700=0x01060033
system_neutral2_800=0x01060034 system_neutral2_900=0x01060035
'''
FRAMEWORK_EXTRA = {'attr': {'lStar': '0x01010647'},
                   'color': dict(e.split('=') for e in SYSTEM_COLORS.split())}

# resource-name holders: class -> R type
HOLDERS = {
    'app.base.ViewIds': 'id', 'app.base.LayoutIds': 'layout', 'app.base.ColorRes': 'color',
    'app.base.DrawableRes': 'drawable',
    'app.base.AnimIds': 'anim', 'app.core.base.AnimIds': 'anim', 'app.base.core.AnimIds': 'anim',
    'app.base.common.AnimIds': 'anim', 'app.shared.base.AnimIds': 'anim', 'app.base.AnimRes': 'anim',
    'app.AnimRes': 'anim',
}


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('failed: ' + ' '.join(cmd[:3]))
    return r.stdout


def copy_sources():
    skip = set()
    with open(os.path.join(ROOT, 'build/not-yet-built.txt')) as f:
        for line in f:
            line = line.split('#', 1)[0].strip()
            if line:
                skip.add(line)
    shutil.rmtree(BUILD_SRC, ignore_errors=True)
    for d, _, files in os.walk(SRC):
        for name in files:
            path = os.path.join(d, name)
            rel = os.path.relpath(path, SRC)
            if rel in skip or any(rel.startswith(s.rstrip('/') + '/') for s in skip if s.endswith('/')):
                continue
            out = os.path.join(BUILD_SRC, rel)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            shutil.copy2(path, out)


def expand_macros(res):
    """aapt2 2.19 does not know <macro>: put each macro's value in its place."""
    values = os.path.join(res, 'values/values.xml')
    if not os.path.exists(values) or '<macro' not in open(values, encoding='utf-8').read():
        return
    pattern = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
    macros = dict(pattern.findall(open(values, encoding='utf-8').read()))
    for d, _, files in os.walk(res):
        for name in files:
            path = os.path.join(d, name)
            text = open(path, encoding='utf-8').read()
            new = pattern.sub('', text)
            while '@macro/' in new:
                new = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], new)
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)


def unpack_aars():
    main = set(os.listdir(os.path.join(TARGET, 'aars/main')))
    aars = []
    for name in sorted(os.listdir(os.path.join(TARGET, 'aars/all'))):
        path = os.path.join(TARGET, 'aars/all', name)
        dest = os.path.join(TARGET, 'classes' if name in main else 'test-classes')
        work = os.path.join(TARGET, 'aar', name[:-4])
        if not os.path.isdir(work):
            with zipfile.ZipFile(path) as z:
                z.extractall(work)
            expand_macros(os.path.join(work, 'res'))
        stamp = os.path.join(dest, '.aar2-' + name)
        if not os.path.exists(stamp):
            os.makedirs(dest, exist_ok=True)
            jars = [os.path.join(work, 'classes.jar')]
            libs = os.path.join(work, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for member in z.namelist():
                            if not member.startswith('META-INF/') or member.startswith('META-INF/services/') or member.endswith('.kotlin_module'):
                                z.extract(member, dest)
            open(stamp, 'w').close()
        if name in main:
            aars.append(work)
    return aars


def framework_extra():
    out = os.path.join(TARGET, 'res/framework-extra.apk')
    if os.path.exists(out):
        return out
    base = os.path.join(TARGET, 'res/framework-extra')
    os.makedirs(os.path.join(base, 'res/values'), exist_ok=True)
    with open(os.path.join(base, 'AndroidManifest.xml'), 'w') as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(base, 'res/values/values.xml'), 'w') as f:
        f.write('<resources>\n')
        for name in FRAMEWORK_EXTRA['attr']:
            f.write(f'  <attr name="{name}" format="float"/>\n')
        for name in FRAMEWORK_EXTRA['color']:
            f.write(f'  <color name="{name}">#000000</color>\n')
        for t, names in FRAMEWORK_EXTRA.items():
            for name, rid in names.items():
                f.write(f'  <public type="{t}" name="{name}" id="{rid}"/>\n')
        f.write('</resources>\n')
    flat = os.path.join(base, 'flat.zip')
    run('aapt2', 'compile', '--dir', os.path.join(base, 'res'), '-o', flat)
    run('aapt2', 'link', '-x', '-I', FRAMEWORK, '--manifest', os.path.join(base, 'AndroidManifest.xml'), flat, '-o', out)
    return out


def link_resources(aars):
    flats, packages = [], []
    for work in aars:
        res = os.path.join(work, 'res')
        rtxt = os.path.join(work, 'R.txt')
        if os.path.isdir(res) and os.listdir(res):
            flat = os.path.join(TARGET, 'res', os.path.basename(work) + '.zip')
            if not os.path.exists(flat):
                os.makedirs(os.path.dirname(flat), exist_ok=True)
                run('aapt2', 'compile', '--dir', res, '-o', flat)
            flats.append(flat)
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            manifest = open(os.path.join(work, 'AndroidManifest.xml')).read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    app_flat = os.path.join(TARGET, 'res/app.zip')
    if os.path.exists(app_flat):
        os.remove(app_flat)
    run('aapt2', 'compile', '--dir', os.path.join(ROOT, 'src/main/res'), '-o', app_flat)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ['aapt2', 'link', '-I', FRAMEWORK, '-I', framework_extra(),
           '--manifest', os.path.join(ROOT, 'src/main/AndroidManifest.xml'), '--auto-add-overlay',
           '--java', GEN, '--output-text-symbols', os.path.join(TARGET, 'R.txt'),
           '-o', os.path.join(TARGET, 'resources.ap_')]
    if packages:
        cmd += ['--extra-packages', ':'.join(sorted(set(packages)))]
    assets = os.path.join(ROOT, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    for flat in flats + [app_flat]:
        cmd += ['-R', flat]
    run(*cmd)


def write_holders():
    known = set()
    for line in open(os.path.join(TARGET, 'R.txt')):
        parts = line.split()
        known.add((parts[1], parts[2]))
    names = {h: set() for h in HOLDERS}
    for d, _, files in os.walk(BUILD_SRC):
        for name in files:
            text = open(os.path.join(d, name), encoding='utf-8').read()
            pkg = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
            pkg = pkg.group(1) if pkg else ''
            for holder in HOLDERS:
                hpkg, simple = holder.rsplit('.', 1)
                if pkg == hpkg or re.search(r'^\s*import\s+' + re.escape(holder) + r'\b', text, re.M) \
                        or (holder + '.') in text:
                    names[holder].update(re.findall(r'(?<![\w.])' + simple + r'\.(\w+)', text))
                    names[holder].update(re.findall(re.escape(holder) + r'\.(\w+)', text))
    for holder, used in names.items():
        hpkg, simple = holder.rsplit('.', 1)
        out = os.path.join(GEN, *hpkg.split('.'), simple + '.java')
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, 'w') as f:
            f.write(f'package {hpkg};\n\n/** {HOLDERS[holder]} resources under the names their callers read (generated from R). */\n')
            f.write(f'public final class {simple} {{\n')
            for n in sorted(n for n in used if (HOLDERS[holder], n) in known):
                f.write(f'    public static final int {n} = {PACKAGE}.R.{HOLDERS[holder]}.{n};\n')
            f.write('}\n')


if __name__ == '__main__':
    copy_sources()
    link_resources(unpack_aars())
    write_holders()
