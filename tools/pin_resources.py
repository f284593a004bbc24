#!/usr/bin/env python3
"""Pins every resource that res/ (and PullToRefresh's res) defines to the number the committed R.java gives it.

Writes src/main/res/values/public.xml, and src/main/res/values/ids.xml for the ids that layouts and menus
declare with @+id/ (aapt refuses a public id that only a layout defines). Run from the project root after
`mvn generate-resources` has unpacked PullToRefresh into target/ptr.
"""
import os, re, xml.etree.ElementTree as ET

R_JAVA = 'src/main/java/com/valnenix/icar/R.java'
RES_DIRS = ['src/main/res', 'target/ptr/res']
OUT = 'src/main/res/values'

numbers = {}
kind = None
for line in open(R_JAVA, encoding='utf-8'):
	m = re.match(r'\s*public static final class (\w+)', line)
	if m:
		kind = m.group(1)
		continue
	m = re.match(r'\s*public static final int (\w+) = (-?\d+);', line)
	if m and kind != 'styleable':
		numbers[(kind, m.group(1))] = int(m.group(2))

defined, ids = set(), set()
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
	'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'integer': 'integer', 'bool': 'bool',
	'plurals': 'plurals', 'drawable': 'drawable'}
for res in RES_DIRS:
	if not os.path.isdir(res):
		continue
	for folder in sorted(os.listdir(res)):
		rtype = folder.split('-')[0]
		for f in sorted(os.listdir(os.path.join(res, folder))):
			path = os.path.join(res, folder, f)
			if rtype != 'values':
				defined.add((rtype, f.split('.')[0]))
				if f.endswith('.xml'):
					ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))
				continue
			if path.endswith(('public.xml', 'ids.xml')) and res == RES_DIRS[0]:
				continue
			for el in ET.parse(path).getroot().iter():
				name = el.get('name')
				if not name:
					continue
				if el.tag == 'item' and el.get('type'):
					defined.add((el.get('type'), name))
				elif el.tag == 'attr' and not name.startswith('android:'):
					defined.add(('attr', name))
				elif el.tag in VALUE_TAGS and el.tag != 'attr':
					defined.add((VALUE_TAGS[el.tag], name.replace('.', '_')))

ids = sorted(i for i in ids if ('id', i) in numbers)
defined.update(('id', i) for i in ids)
with open(os.path.join(OUT, 'ids.xml'), 'w', encoding='utf-8') as out:
	out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for i in ids:
		out.write('\t<item type="id" name="%s"/>\n' % i)
	out.write('</resources>\n')

pins = sorted((numbers[r], r) for r in defined if r in numbers)
with open(os.path.join(OUT, 'public.xml'), 'w', encoding='utf-8') as out:
	out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for number, (rtype, name) in pins:
		out.write('\t<public type="%s" name="%s" id="0x%08x"/>\n' % (rtype, name, number))
	out.write('</resources>\n')
print('pinned %d resources, %d ids; defined but not in R.java: %s' % (len(pins), len(ids),
	sorted('%s/%s' % r for r in defined if r not in numbers)[:40]))
