#!/usr/bin/env python3
"""Unpack the AARs that the pom copied to target/aars/, patch their res for
Debian's aapt, run aapt, fix R, write Robolectric's test_config.properties.
Usage: prepare-res.py <basedir> <target>"""
import glob, os, re, shutil, subprocess, sys, zipfile

base, target = (os.path.abspath(a) for a in sys.argv[1:3])
aars, patched = f'{target}/aars', f'{target}/res'
gen, apk = f'{target}/generated-sources/r', f'{target}/resources.ap_'
manifest, assets = f'{base}/src/main/AndroidManifest.xml', f'{base}/src/main/assets'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'

# 1. unpack each AAR (copied by the pom to target/aars/<name>.aar) to target/aars/<name>/, and its
#    classes.jar (+ libs/*.jar) into target/classes, which is on the compile and test class paths
libs = []
for aar in sorted(glob.glob(f'{aars}/*.aar')):
    d = aar[:-4]
    shutil.rmtree(d, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(d)
    for jar in [f'{d}/classes.jar'] + glob.glob(f'{d}/libs/*.jar'):
        with zipfile.ZipFile(jar) as z:
            z.extractall(f'{target}/classes', [n for n in z.namelist() if n != 'META-INF/MANIFEST.MF'])
    libs.append(d)

# 2. copy each AAR's res, patched for the old aapt (framework API 29)
def read(p): return open(p, encoding='utf-8').read()

macros = {}
for f in glob.glob(f'{aars}/*/res/values*/*.xml'):
    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', read(f)))

def fix_styleable(m):
    seen, out = set(), []
    for a in re.findall(r'<attr\b[^>]*?/>|<attr\b.*?</attr>', m.group(2), re.S):
        name = re.search(r'name="([^"]+)"', a).group(1)
        if name in seen or (m.group(1) == 'ColorStateListItem' and name == 'android:lStar'):
            continue
        seen.add(name)
        if name.startswith('android:'):
            a = re.sub(r'\s+format="[^"]*"', '', a)
        out.append(a)
    return f'<declare-styleable name="{m.group(1)}">' + ''.join(out) + '</declare-styleable>'

def patch_values(t):
    t = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', t)
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
               r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
    return re.sub(r'<declare-styleable name="([^"]+)">(.*?)</declare-styleable>', fix_styleable, t, flags=re.S)

shutil.rmtree(patched, ignore_errors=True)
res_dirs, packages = [], []
app_pkg = re.search(r'package="([^"]+)"', read(manifest)).group(1)
for d in libs:
    pkg = re.search(r'package="([^"]+)"', read(f'{d}/AndroidManifest.xml')).group(1)
    if pkg != app_pkg and pkg not in packages:
        packages.append(pkg)
    if not os.path.isdir(f'{d}/res') or not os.listdir(f'{d}/res'):
        continue
    out = f'{patched}/{os.path.basename(d)}'
    for sub in os.listdir(f'{d}/res'):
        v = re.search(r'-v(\d+)(-|$)', sub)
        if v and int(v.group(1)) >= 30:
            continue
        os.makedirs(f'{out}/{sub}')
        for f in os.listdir(f'{d}/res/{sub}'):
            src, dst = f'{d}/res/{sub}/{f}', f'{out}/{sub}/{f}'
            if not f.endswith('.xml'):
                shutil.copyfile(src, dst)
                continue
            t = read(src)
            if sub.startswith('values'):
                t = patch_values(t)
            elif sub.startswith('layout'):
                t = t.replace('"@id/', '"@+id/')
            t = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], t)
            open(dst, 'w', encoding='utf-8').write(t)
    res_dirs.append(out)

# 3. aapt: app res first (it wins), then every AAR's; R for the app and every library package
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
if not os.path.isdir(assets):
    assets = f'{target}/assets'
    os.makedirs(assets, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK,
       '-A', assets, '-J', gen, '-F', apk, '-S', f'{base}/src/main/res']
for r in res_dirs:
    cmd += ['-S', r]
packages.append('com.nortetra.widget')  # MySeekBar reads R in its own package
cmd += ['--extra-packages', ':'.join(packages)]
subprocess.run(cmd, check=True)

# 4. androidx.core reads R.styleable.ColorStateListItem_android_lStar, dropped above
for r in glob.glob(f'{gen}/**/R.java', recursive=True):
    t = read(r)
    m = re.search(r'( *)public static (final )?int ColorStateListItem_lStar ?= ?(\d+);', t)
    if m and 'ColorStateListItem_android_lStar' not in t:
        t = t.replace(m.group(0), m.group(0) + '\n' +
                      f'{m.group(1)}public static {m.group(2) or ""}int ColorStateListItem_android_lStar={m.group(3)};')
        open(r, 'w', encoding='utf-8').write(t)

# 5. Robolectric reads binary resources through this file on the test class path
os.makedirs(f'{target}/test-classes/com/android/tools', exist_ok=True)
with open(f'{target}/test-classes/com/android/tools/test_config.properties', 'w') as f:
    f.write(f'android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n'
            f'android_merged_assets={assets}\nandroid_custom_package={app_pkg}\n')
