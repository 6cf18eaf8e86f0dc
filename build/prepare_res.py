#!/usr/bin/env python3
"""Rewrites the AARs' resources (copied under DIR) into what Debian's aapt 1 and its framework
resources (API 29) accept: <id> tags become <item type="id">, <macro>s are expanded, attributes
named twice in one declare-styleable are kept once, fraction dimens become fraction items, android:lStar (API 31) is dropped, and folders
for API 30 and later are left out; layouts may name an id before it is defined. usage: prepare_res.py DIR"""
import os
import re
import shutil
import sys

root = sys.argv[1]
for aar in os.listdir(root):
    for folder in os.listdir(os.path.join(root, aar)):
        m = re.search(r'-v(\d+)$', folder)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(root, aar, folder))

files = [os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith('.xml')]
macro = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
macros = {}
for path in files:
    with open(path, encoding='utf-8') as f:
        text = f.read()
    for name, value in macro.findall(text):
        macros[name] = value.strip()


def dedupe_styleable(match):
    seen = set()
    out = []
    for line in match.group(0).split('\n'):
        attr = re.search(r'<attr name="([^"]+)"', line)
        if attr and attr.group(1) in seen and line.strip().endswith('/>'):
            continue
        if attr:
            seen.add(attr.group(1))
        out.append(line)
    return '\n'.join(out)


for path in files:
    with open(path, encoding='utf-8') as f:
        text = f.read()
    new = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = macro.sub('', new)
    new = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], new)
    new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
    new = re.sub(r'\s*<attr name="android:lStar"/>', '', new)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"/>', r'<attr name="\1"/>', new)
    new = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe_styleable, new, flags=re.S)
    if not os.path.basename(os.path.dirname(path)).startswith('values'):
        new = new.replace('"@id/', '"@+id/')
    if new != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(new)
