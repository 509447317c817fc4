<p id="adminLine">You may administer this site.</p>
